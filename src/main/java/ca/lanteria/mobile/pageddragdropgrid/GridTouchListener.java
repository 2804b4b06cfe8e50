/*
 * Lets the gesture detector handle each touch first; when it declines a finger lift or cancel, the
 * grid snaps to the page nearest its horizontal scroll offset.
 */
package ca.lanteria.mobile.pageddragdropgrid;

import android.view.MotionEvent;
import android.view.View;

class GridTouchListener implements View.OnTouchListener{
	
	final PagedDragDropGrid grid;
	
	GridTouchListener(final PagedDragDropGrid grid) {
		this.grid = grid;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event){
		boolean handled = grid.gestureDetector.onTouchEvent(event);

		if (!handled && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			final int x = grid.getScrollX();

			final int w = v.getMeasuredWidth();
			// Snap to the page whose centre is nearest to the current scroll position.
			final int page = (x + w / 2) / w;

			// With a width of 400, a scroll of 650 gives (650+200)/400 = 2, while 590 gives 1.
			grid.snapToPage(page);
			handled = true;
		}

		return handled;
	}

}
