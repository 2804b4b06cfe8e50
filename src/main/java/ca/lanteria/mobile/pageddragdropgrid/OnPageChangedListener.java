package ca.lanteria.mobile.pageddragdropgrid;

/**
 * Interface definition for a callback to be invoked when the user changes the current grid page.
 */
public interface OnPageChangedListener {

	void onPageChanged(PagedDragDropGrid pageView, int currentPage);
}
