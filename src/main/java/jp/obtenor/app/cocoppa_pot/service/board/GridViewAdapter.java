/*
 * Supplies the paged drag-and-drop grid with shortcut views built from a shared list of Page
 * objects, three columns by four rows per page, and applies the grid's swap, page-move and delete
 * callbacks back to that list. Each view is a vertical container of image and label whose touch
 * listener starts a long-press timer. When it fires, deletable icons enter drag mode and other
 * icons report a long click; a release before it fires opens the shortcut. touchDown sets
 * selectedIndex, and swaps and page moves update it; it picks the icon that moves and deletes act
 * on. After every change the whole list is rewritten to preferences as JSON and the grid's child
 * tags are renumbered.
 */
package jp.obtenor.app.cocoppa_pot.service.board;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.lanteria.mobile.pageddragdropgrid.DragDropGrid;
import ca.lanteria.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.lanteria.mobile.pageddragdropgrid.GridDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.FileManager;
import jp.obtenor.app.cocoppa_pot.data.IconDataManager;
import jp.obtenor.app.cocoppa_pot.data.Page;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.service.button.OnClickListenerForShortcut;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;
import jp.obtenor.app.cocoppa_pot.util.vibration.VibrationUtils;
import jp.obtenor.app.cocoppa_pot.view.BitmapShapeUtil;

public class GridViewAdapter implements GridDataSource, OnDeleteShortcutListener {

	Context context;
	PagedDragDropGrid grid;
	OnClickListenerForShortcut shortcutClickListener;
	OnDragDropListener dragDropListener;
	private OnDropListener dropListener;
	private SharedPreferencesManager prefsManager;
	LongClickCocoppaListener longClickListener;

	/**
	 * Kept by reference from the constructor, so the caller's list and this adapter see the same
	 * pages and the same edits.
	 */
	private ArrayList<Page> pages = new ArrayList<Page>();

	/**
	 * Position on the current page of the icon being handled; the page-move and delete callbacks
	 * use this instead of their index argument.
	 */
	private int selectedIndex = 0;

	/**
	 * Sizes in dp, converted to pixels with the display density and rounded: at density 2.0, 100
	 * dp gives (int)(200.5) = 200 px for the cell.
	 */
	private static int iconSize = 100;
	private static int imageSize = 50;
	/**
	 * Milliseconds a finger must stay down before a drag or long click fires; ACTION_MOVE uses the
	 * same threshold.
	 */
	static final Long longPressDelay = 1000L;
	static int vibrationDuration = 50;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param grid
	 * @param shortcutClickListener
	 */
	public GridViewAdapter(Context context, PagedDragDropGrid grid, OnClickListenerForShortcut shortcutClickListener, OnDragDropListener dragDropListener, OnDropListener dropListener, LongClickCocoppaListener longClickListener,
			ArrayList<Page> pages) {

		this.context = context;
		this.grid = grid;
		this.shortcutClickListener = shortcutClickListener;
		this.dragDropListener = dragDropListener;
		this.dropListener = dropListener;
		this.longClickListener = longClickListener;
		// Icon layout is stored under the preferences name ShortcutIconData; each mutation
		// rewrites the full JSON of all pages.
		this.prefsManager = new SharedPreferencesManager(this.context.getApplicationContext(), "ShortcutIconData");
		this.pages = pages;

		// The list passes through IconDataManager's checks before use, and defaults are seeded
		// only if it is empty after them, so a list emptied by these calls also gets defaults.
		IconDataManager.checkIconData(this.context, this.pages);
		IconDataManager.removeNoneDataPage(this.pages);
		IconDataManager.overIconMove(this.pages);
		if (this.pages.size() == 0) {
			initializeIcons(this.context);
		}
		// Persists the checked or seeded list at once, so stored data matches what the grid will
		// show.
		this.prefsManager.writeData(this.prefsManager.parseJsonFromArrayListPage(this.pages));
	}

	/**
	 * Maps the two package names read from string resources to bundled drawables; any other
	 * package yields 0.
	 */
	private int getIconResForPackage(Context context, String packageName) {
		if (packageName.equals(ResourceUtils.getString(context, R.string.cocoppa_package))) {
			return R.drawable.icon_cocoppa;
		}
		if (packageName.equals(ResourceUtils.getString(context, R.string.cocoppa_play_package))) {
			return R.drawable.cocoppaplay;
		}
		return 0;
	}



	/**
	 * Chooses the image by state and path. AD icons use a bundled resource and icons without a
	 * path use the installed app icon. Other icons decode the stored file and square it, falling
	 * back to the app icon on any exception; if that lookup also fails, the view gets a null
	 * drawable.
	 */
	private ImageView createIconView(ShortcutIcon icon) {
		ImageView view = new ImageView(this.context);

		final float scale = this.context.getResources().getDisplayMetrics().density;
		// For example, imageSize 50 dp at density 3.0 gives (int)(150.5) = 150 px square.
		int size = (int) (imageSize * scale + 0.5f);

		if (icon.eState == ShortcutIcon.state.AD) {
			view.setImageResource(getIconResForPackage(this.context, icon.mPackage));
		} else if (icon.mImagePath == null) {
			PackageManager manager = this.context.getApplicationContext().getPackageManager();
			try {
				view.setImageDrawable(manager.getApplicationIcon(icon.mPackage));
			} catch (PackageManager.NameNotFoundException e) {
			}
		} else {
			Drawable drawable = null;
			try {
				drawable = new BitmapDrawable(context.getResources(), BitmapShapeUtil.toSquare(BitmapFactory.decodeFile(icon.mImagePath), context));
			} catch (Exception e) {
				try {
					PackageManager manager = this.context.getApplicationContext().getPackageManager();
					drawable = manager.getApplicationIcon(icon.mPackage);
				} catch (PackageManager.NameNotFoundException e1) {
				}
			}
			view.setImageDrawable(drawable);
		}

		view.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return view;
	}

	private List<ShortcutIcon> getPageIcons(int page) {
		// A page index at or past the end yields an empty list rather than an exception.
		if (this.pages.size() > page) {
			return this.pages.get(page).getShortcutIcons();
		}

		return Collections.emptyList();
	}

	private ShortcutIcon getIcon(int page, int index) {
		return getPageIcons(page).get(index);
	}

	private void initializeIcons(Context context) {

		IconDataManager.initialize(context, this.pages);
	}

	/**
	 * Touch handler for deletable icons: holding for longPressDelay starts a grid drag, vibrates
	 * and tells dragDropListener that drag mode began.
	 */
	private void attachDragListener(View view, final int page, final int index, ShortcutIcon icon) {
		view.setOnTouchListener(new View.OnTouchListener() {
			private Timer timer;
			private boolean dragStarted = false;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				boolean consumed = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// A daemon Timer is made for each press; its task runs on a background thread,
					// so it posts back through a Handler created on the touching thread before it
					// touches views.
					timer = new Timer(true);
					dragStarted = false;
					final Handler handler = new Handler();
					TimerTask timertask = new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									dragStarted = true;
									GridViewAdapter.this.grid.startDrag(v);

									VibrationUtils.vibrate(GridViewAdapter.this.context, vibrationDuration);

									GridViewAdapter.this.dragDropListener.onStartDragDropMode();
								}
							});
						}
					};
					timer.schedule(timertask, longPressDelay);
				}
					break;
				case MotionEvent.ACTION_MOVE:
					// Once the hold time has passed, a move cancels the timer; earlier moves leave
					// it running.
					if (event.getEventTime() - event.getDownTime() >= longPressDelay) {
						timer.cancel();
					}
					break;
				case MotionEvent.ACTION_UP:
					// Only a release before the drag has started opens the shortcut.
					timer.cancel();
					if (!dragStarted) {
						GridViewAdapter.this.shortcutClickListener.onClickListenerForShortcut(icon.mPackage, icon.mClass);
					}
					// Returning false for ACTION_UP leaves the release unconsumed, so the view's
					// own touch handling still receives it.
					consumed = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					timer.cancel();
					break;
				}
				return consumed;
			}
		});
	}

	/**
	 * Builds the title label; its colour comes from the app_name_color preference, and after the
	 * first layout it is cut to one line with an ellipsis.
	 */
	private TextView createLabel(ShortcutIcon icon) {
		TextView view = new TextView(this.context);
		view.setText(icon.mTitle);
		view.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);


		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// Line count and layout are only known after layout, so the listener removes itself and
		// ellipsizes once; API levels below 16 need the older removal method name.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				setMultilineEllipsize(view, 1, TextUtils.TruncateAt.END);
			}
		});

		SharedPreferencesManager spManager = new SharedPreferencesManager(this.context, "app_name_color");
		String color = spManager.getJsonData();

		// NoData means no colour was stored; a stored value must be six or eight hex digits
		// without '#', since parseColor throws on anything else.
		if (color.equals("NoData")) color = "ffffff";

		view.setTextColor(Color.parseColor("#" + color));
		view.setShadowLayer(1, 1, 1, Color.parseColor("#" + color));
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ResourceUtils.getInteger(this.context, R.integer.shortcut_label));

		return view;
	}

	private Page getPage(int page) {
		return pages.get(page);
	}

	/**
	 * Touch handler for non-deletable icons: holding for longPressDelay vibrates and passes the
	 * package to longClickListener instead of starting a drag.
	 */
	private void attachLongPressListener(View view, final int page, final int index, ShortcutIcon icon) {
		view.setOnTouchListener(new View.OnTouchListener() {
			private Timer timer;
			private boolean longPressPending = false;

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				boolean consumed = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					timer = new Timer(true);
					// Pending until the long press fires; a release while it is pending opens the
					// shortcut.
					this.longPressPending = true;

					final Handler handler = new Handler();
					TimerTask timertask = new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									VibrationUtils.vibrate(GridViewAdapter.this.context, vibrationDuration);
									GridViewAdapter.this.longClickListener.onLongClickCocoppa(icon.mPackage);
									longPressPending = false;
								}
							});
						}
					};
					timer.schedule(timertask, longPressDelay);
				}
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getEventTime() - event.getDownTime() >= longPressDelay) {
						timer.cancel();
					}
					break;
				case MotionEvent.ACTION_UP:
					timer.cancel();
					if (this.longPressPending) {
						shortcutClickListener.onClickListenerForShortcut(icon.mPackage, icon.mClass);
					}
					consumed = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					timer.cancel();
					break;
				}
				return consumed;
			}
		});
	}

	public void printLayout() {
	}

	@Override
	public int columnCount() {
		return 3;
	}

	@Override
	public int rowCount() {
		return 4;
	}

	/**
	 * Builds one grid cell: a square container of iconSize dp with the image above the label,
	 * padded 10 px on each side, and with a touch handler chosen by mIsDeleteable.
	 */
	@Override
	public View view(int page, int index) {
		final float scale = this.context.getResources().getDisplayMetrics().density;
		int size = (int) (iconSize * scale + 0.5f);
		LinearLayout container = new LinearLayout(this.context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		container.setLayoutParams(new LinearLayout.LayoutParams(size, size));

		ShortcutIcon icon = getIcon(page, index);
		ImageView imageView = createIconView(icon);
		container.addView(imageView);

		TextView label = createLabel(icon);
		container.addView(label);
		container.setPadding(10, 10, 10, 10);

		if (icon.mIsDeleteable) {
			attachDragListener(container, page, index, icon);
		} else {
			attachLongPressListener(container, page, index, icon);
		}
		return container;
	}

	/*
	 * (non-Javadoc)
	 * @see ca.lanteria.mobile.pageddragdropgrid.GridDataSource#itemCountInPage(int)
	 */
	@Override
	public int itemCountInPage(int page) {

		// Unlike getPageIcons, this does not check the page range.
		return this.pages.get(page).getShortcutIcons().size();
	}

	/*
	 * (non-Javadoc)
	 * @see ca.lanteria.mobile.pageddragdropgrid.GridDataSource#getItemAt(int, int)
	 */
	@Override
	public Object getItemAt(int page, int index) {
		return getPage(page).getShortcutIcons().get(index);
	}

	/*
	 * (non-Javadoc)
	 * @see ca.lanteria.mobile.pageddragdropgrid.GridDataSource#swapItems(int, int, int, int)
	 */
	@Override
	public void swapItems(int fromPage, int fromIndex, int indexA, int indexB) {
		Page currentPageFrom = getPage(fromPage);
		currentPageFrom.swapShortcutIcons(indexA, indexB);
		this.prefsManager.writeData(this.prefsManager.parseJsonFromArrayListPage(this.pages));
		updateChildTags();
		// Later page moves and deletes act on selectedIndex, so it is pointed at indexA after the
		// swap.
		this.selectedIndex = indexA;
	}

	/*
	 * (non-Javadoc)
	 * @see ca.lanteria.mobile.pageddragdropgrid.GridDataSource#disableZoomAnimationsOnChangePage()
	 */
	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see ca.lanteria.mobile.pageddragdropgrid.GridDataSource#pageCount()
	 */
	@Override
	public int pageCount() {
		return this.pages.size();
	}

	/*
	 * (non-Javadoc)
	 * @see ca.lanteria.mobile.pageddragdropgrid.GridDataSource#getPageWidth(int)
	 */
	@Override
	public int getPageWidth(int pg) {
		// Each page is as wide as the grid's measured width, which is 0 until the grid has been
		// measured.
		return this.grid.getMeasuredWidth();
	}

	/**
	 * Moves the icon at selectedIndex, not at index, to the previous page; on page 0 nothing moves
	 * but tags are still renumbered. Example: if the target page ends with 6 icons, selectedIndex
	 * becomes 5.
	 */
	@Override
	public void moveItemToPreviousPage(int page, int index) {
		int previousPageIndex = page - 1;
		if (previousPageIndex >= 0) {
			Page currentPageFrom = getPage(page);
			Page currentPageTo = getPage(previousPageIndex);
			ShortcutIcon item = currentPageFrom.removeShortcutIcon(this.selectedIndex);
			currentPageTo.addShortcutIcon(item);
			this.prefsManager.writeData(this.prefsManager.parseJsonFromArrayListPage(this.pages));
			this.selectedIndex = currentPageTo.getShortcutIcons().size() - 1;
		}
		updateChildTags();

	}

	/**
	 * Mirrors the previous-page move, bounded by pageCount(), so from the last page nothing moves.
	 */
	@Override
	public void moveItemToNextPage(int page, int index) {
		int nextPageIndex = page + 1;
		if (nextPageIndex < pageCount()) {
			Page currentPageFrom = getPage(page);
			Page currentPageTo = getPage(nextPageIndex);
			ShortcutIcon item = currentPageFrom.removeShortcutIcon(this.selectedIndex);
			currentPageTo.addShortcutIcon(item);
			checkIcons();
			this.prefsManager.writeData(this.prefsManager.parseJsonFromArrayListPage(this.pages));
			this.selectedIndex = currentPageTo.getShortcutIcons().size() - 1;
		}

		updateChildTags();
	}

	private void checkIcons() {
		for (int i = 0; i < this.pages.size(); i++) {
			Page p = this.pages.get(i);

			for (int j = 0; j < p.getShortcutIcons().size(); j++) {
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * @see ca.lanteria.mobile.pageddragdropgrid.GridDataSource#showRemoveDropZone()
	 */
	@Override
	public boolean showRemoveDropZone() {

		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see ca.lanteria.mobile.pageddragdropgrid.GridDataSource#deleteDropZoneLocation()
	 */
	@Override
	public int deleteDropZoneLocation() {

		return 2;
	}

	/*
	 * (non-Javadoc)
	 * @see ca.lanteria.mobile.pageddragdropgrid.GridDataSource#endDrag()
	 */
	@Override
	public void endDrag() {

		updateChildTags();

		// The overflow check runs after the drop. Its result is passed on to the drop listener as
		// planMovement.
		boolean planMovement = IconDataManager.overIconMove(this.pages);
		this.prefsManager.writeData(this.prefsManager.parseJsonFromArrayListPage(this.pages));
		this.dropListener.onDrop(planMovement);
	}

	/**
	 * Tags each child of the grid's first child, cast to DragDropGrid, with its current position
	 * 0..n-1, so tags match the order after a change.
	 */
	private void updateChildTags() {

		DragDropGrid pl = (DragDropGrid) this.grid.getChildAt(0);
		for (int i = 0; i < pl.getChildCount(); i++) {
			pl.getChildAt(i).setTag(i);
		}
	}

	@Override
	public void deleteItem(int fromPage, int fromIndex) {
		// Reads the image path and deletes that file while the entry still exists, then removes
		// the entry; both steps use selectedIndex, not fromIndex.
		FileManager.deleteFile(getPage(fromPage).getShortcutIcons().get(this.selectedIndex).mImagePath); // 元画像の削除
		getPage(fromPage).deleteItem(this.selectedIndex);
		this.prefsManager.writeData(this.prefsManager.parseJsonFromArrayListPage(this.pages));
		updateChildTags();
	}

	@Override
	public void touchDown(int page, int index) {
		// Records the pressed slot so that the drag callbacks that follow know which icon to move
		// or delete.
		this.selectedIndex = index;
	}

	@Override
	public void onDeleteShortcut(int page, int index) {
		deleteItem(page, index);
		updateChildTags();
	}

	/**
	 * Sums the widths of the first maxLines lines and ellipsizes the whole text to that total, so
	 * it needs a TextView that has been laid out. Example: a label wrapping to two lines, with
	 * maxLines 1 and a first line of 80 px, is cut to fit 80 px. Text already within maxLines is
	 * left unchanged.
	 */
	public static void setMultilineEllipsize(TextView textView, int maxLines, TextUtils.TruncateAt where) {
		if (maxLines < textView.getLineCount()) { // maxLines 行よりも大きい場合
			float width = 0; // 表示幅合計値
			for (int i = 0; i < maxLines; i++) {
				width += textView.getLayout().getLineMax(i); // 表示幅合計値を計算
			}
			CharSequence txt = textView.getText();
			CharSequence newTxt = TextUtils.ellipsize(txt, textView.getPaint(), width, where); // 「…」で省略
			textView.setText(newTxt);
		}
	}
}
