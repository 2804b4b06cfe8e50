package ca.lanteria.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that shows the pages of a {@link DragDropGrid} side by side and snaps to a page.
 */
public class PagedDragDropGrid extends HorizontalScrollView {

	final DragDropGrid grid;
	final GestureDetector gestureDetector;
	OnPageChangedListener pageChangedListener;

	public PagedDragDropGrid(final Context context) {
		this(context, null);
	}

	public PagedDragDropGrid(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagedDragDropGrid(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		grid = new DragDropGrid(context, this);
		addView(grid);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
				// A fling turns to the next or previous page.
				snapToPage(velocityX < 0 ? grid.currentPage + 1 : grid.currentPage - 1);
				return true;
			}
		});
		setOnTouchListener(new GridTouchListener(this));
	}

	public void setAdapter(final GridDataSource adapter) {
		grid.dataSource = adapter;
		grid.updateChildPositions();
		grid.refreshLayout();
	}

	public void setOnPageChangedListener(final OnPageChangedListener listener) {
		pageChangedListener = listener;
	}

	/**
	 * Scrolls to the given page and tells the page change listener.
	 */
	public void snapToPage(final int page) {
		grid.currentPage = Math.max(0, Math.min(page, grid.dataSource.pageCount() - 1));
		grid.scrollToPage(true, true);
		grid.notifyPageChanged();
	}

	/**
	 * Starts dragging the given cell of the grid.
	 */
	public void startDrag(final View cell) {
		grid.startDrag(cell);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		// While a cell is dragged the touches belong to the grid.
		return grid.dragged == null && super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The pages are as wide as this view, known only now: measure the grid again.
		grid.forceLayout();
		grid.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
	}

}
