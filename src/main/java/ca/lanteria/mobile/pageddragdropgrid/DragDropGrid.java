package ca.lanteria.mobile.pageddragdropgrid;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;

/**
 * The pages of cells, side by side, whose cells can be dragged: to another cell's place, to the
 * previous or next page by holding them at the edge, or onto the delete zone.
 */
public class DragDropGrid extends ViewGroup {

	/**
	 * Milliseconds a dragged cell is held at the edge before it moves to the next or previous page.
	 */
	private static final long PAGE_CHANGE_DELAY = 800;

	final PagedDragDropGrid container;
	final Handler handler = new Handler();
	private final ImageView deleteZone;
	GridDataSource dataSource = new EmptyGridDataSource(this);
	volatile boolean pageChangePending;
	int currentPage;
	/** The cell being dragged, null when none is. */
	View dragged;
	private int draggedIndex;
	private int pageDirection;
	private int lastX;
	private int lastY;
	private Timer timer;

	DragDropGrid(final Context context, final PagedDragDropGrid container) {
		super(context);
		this.container = container;
		deleteZone = new ImageView(context);
		deleteZone.setId(Resources.Ids.removeItem);
		setChildrenDrawingOrderEnabled(true);
	}

	/**
	 * Starts dragging the given cell of the current page.
	 */
	void startDrag(final View cell) {
		draggedIndex = indexOfChild(cell) - pageStart(currentPage);
		dragged = cell;
		timer = new Timer(true);
		restoreDragState();
		requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		lastX = (int) event.getX();
		lastY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final int slot = slotAt(lastX, lastY);
			if (slot >= 0) {
				dataSource.touchDown(currentPage, slot);
			}
		}
		// Once a cell is dragged, the grid takes the touches from it.
		if (dragged != null) {
			onTouchEvent(event);
		}
		return dragged != null;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (dragged == null) {
			return false;
		}
		lastX = (int) event.getX();
		lastY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			final int left = lastX - pageLeft(currentPage);
			final int edge = dataSource.getPageWidth(currentPage) / 10;
			deleteZone.setImageResource(overDeleteZone() ? Resources.Drawables.content_discard : Resources.Drawables.icon_trash_big);
			if (left < edge && currentPage > 0) {
				turnPage(-1);
			} else if (left > dataSource.getPageWidth(currentPage) - edge && currentPage < dataSource.pageCount() - 1) {
				turnPage(1);
			} else {
				pageChangePending = false;
				final int slot = slotAt(lastX, lastY);
				if (slot >= 0 && slot != draggedIndex && !overDeleteZone()) {
					// The dragged item takes the slot's place: the slot is its new index.
					dataSource.swapItems(currentPage, draggedIndex, slot, draggedIndex);
					draggedIndex = slot;
					updateChildPositions();
					restoreDragState();
				}
			}
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pageChangePending = false;
			timer.cancel();
			if (event.getAction() == MotionEvent.ACTION_UP && overDeleteZone()) {
				dataSource.deleteItem(currentPage, draggedIndex);
			}
			dragged = null;
			dataSource.endDrag();
			updateChildPositions();
			refreshLayout();
			break;
		}
		return true;
	}

	/**
	 * Moves the dragged cell to the page in the given direction once it has been held there for
	 * PAGE_CHANGE_DELAY.
	 */
	private void turnPage(final int direction) {
		pageDirection = direction;
		if (!pageChangePending) {
			pageChangePending = true;
			timer.schedule(new DelayedPageTask(this, !dataSource.disableZoomAnimationsOnChangePage(), true), PAGE_CHANGE_DELAY);
		}
	}

	/**
	 * Moves the dragged item to the previous or next page, where it becomes the last item.
	 */
	void prepareForPageChange() {
		if (dragged == null) {
			return;
		}
		if (pageDirection < 0) {
			dataSource.moveItemToPreviousPage(currentPage, draggedIndex);
		} else {
			dataSource.moveItemToNextPage(currentPage, draggedIndex);
		}
		final int oldLeft = pageLeft(currentPage);
		currentPage += pageDirection;
		draggedIndex = dataSource.itemCountInPage(currentPage) - 1;
		// The finger stays where it is on the screen, which scrolls by a page.
		lastX += pageLeft(currentPage) - oldLeft;
	}

	/**
	 * Scrolls the container to the current page.
	 * 
	 * @param animate false when the data source turns page change animations off
	 * @param smooth true to scroll smoothly rather than jump, when animate allows it
	 */
	void scrollToPage(final boolean animate, final boolean smooth) {
		if (animate && smooth) {
			container.smoothScrollTo(pageLeft(currentPage), 0);
		} else {
			container.scrollTo(pageLeft(currentPage), 0);
		}
	}

	/**
	 * Fills the grid with the data source's cells, page by page, so the children follow the items.
	 */
	void updateChildPositions() {
		removeAllViews();
		for (int page = 0; page < dataSource.pageCount(); page++) {
			for (int index = 0; index < dataSource.itemCountInPage(page); index++) {
				addView(dataSource.view(page, index));
			}
		}
	}

	void refreshLayout() {
		requestLayout();
		invalidate();
	}

	/**
	 * After the children were filled again, picks the dragged cell among them and shows the delete zone.
	 */
	void restoreDragState() {
		if (dragged != null) {
			dragged = getChildAt(pageStart(currentPage) + draggedIndex);
			deleteZone.setImageResource(Resources.Drawables.icon_trash_big);
			if (dataSource.showRemoveDropZone()) {
				addView(deleteZone);
			}
		}
	}

	void notifyPageChanged() {
		if (container.pageChangedListener != null) {
			container.pageChangedListener.onPageChanged(container, currentPage);
		}
	}

	/**
	 * @return the x where the page starts
	 */
	private int pageLeft(final int page) {
		int left = 0;
		for (int p = 0; p < page; p++) {
			left += dataSource.getPageWidth(p);
		}
		return left;
	}

	/**
	 * @return the index of the page's first child
	 */
	private int pageStart(final int page) {
		int start = 0;
		for (int p = 0; p < page; p++) {
			start += dataSource.itemCountInPage(p);
		}
		return start;
	}

	/**
	 * @return the index in the current page of the item under the point, or -1 when there is none
	 */
	private int slotAt(final int x, final int y) {
		final int left = x - pageLeft(currentPage);
		final int width = dataSource.getPageWidth(currentPage);
		if (left < 0 || left >= width || y < 0 || y >= getHeight()) {
			return -1;
		}
		final int slot = y * dataSource.rowCount() / getHeight() * dataSource.columnCount() + left * dataSource.columnCount() / width;
		return slot < dataSource.itemCountInPage(currentPage) ? slot : -1;
	}

	private boolean overDeleteZone() {
		final int zoneHeight = getHeight() / dataSource.rowCount();
		return dataSource.showRemoveDropZone() && (dataSource.deleteDropZoneLocation() == 1 ? lastY < zoneHeight : lastY >= getHeight() - zoneHeight);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		int child = 0;
		for (int page = 0; page < dataSource.pageCount(); page++) {
			final int cellWidth = MeasureSpec.makeMeasureSpec(dataSource.getPageWidth(page) / dataSource.columnCount(), MeasureSpec.EXACTLY);
			final int cellHeight = MeasureSpec.makeMeasureSpec(height / dataSource.rowCount(), MeasureSpec.EXACTLY);
			for (int index = 0; index < dataSource.itemCountInPage(page); index++) {
				getChildAt(child++).measure(cellWidth, cellHeight);
			}
		}
		if (deleteZone.getParent() == this) {
			deleteZone.measure(MeasureSpec.makeMeasureSpec(dataSource.getPageWidth(currentPage), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height / dataSource.rowCount(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(pageLeft(dataSource.pageCount()), height);
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		int child = 0;
		for (int page = 0; page < dataSource.pageCount(); page++) {
			final int cellWidth = dataSource.getPageWidth(page) / dataSource.columnCount();
			final int cellHeight = getHeight() / dataSource.rowCount();
			for (int index = 0; index < dataSource.itemCountInPage(page); index++) {
				final View cell = getChildAt(child++);
				int x = pageLeft(page) + index % dataSource.columnCount() * cellWidth;
				int y = index / dataSource.columnCount() * cellHeight;
				if (cell == dragged) {
					// The dragged cell follows the finger.
					x = lastX - cellWidth / 2;
					y = lastY - cellHeight / 2;
				}
				cell.layout(x, y, x + cellWidth, y + cellHeight);
			}
		}
		if (deleteZone.getParent() == this) {
			final int top = dataSource.deleteDropZoneLocation() == 1 ? 0 : getHeight() - deleteZone.getMeasuredHeight();
			deleteZone.layout(pageLeft(currentPage), top, pageLeft(currentPage) + deleteZone.getMeasuredWidth(), top + deleteZone.getMeasuredHeight());
		}
	}

	@Override
	protected int getChildDrawingOrder(final int childCount, final int i) {
		// The dragged cell is drawn last, above the others.
		final int draggedAt = indexOfChild(dragged);
		if (draggedAt < 0) {
			return i;
		}
		return i == childCount - 1 ? draggedAt : i < draggedAt ? i : i + 1;
	}

}
