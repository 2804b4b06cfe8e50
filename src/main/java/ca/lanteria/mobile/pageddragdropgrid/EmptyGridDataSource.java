/*
 * Answers each GridDataSource query with a fixed value and ignores each mutation and touch
 * callback, so the grid has no items to show, move or delete.
 */
package ca.lanteria.mobile.pageddragdropgrid;

import android.view.View;

/**
 * A data source that displays a grid with no items.
 */
class EmptyGridDataSource implements GridDataSource {
	
	final DragDropGrid grid;
	
	EmptyGridDataSource(final DragDropGrid grid) {
		this.grid = grid;
	}

	@Override
	public int pageCount(){
		// Page and row counts are -1 rather than 0, while the column count below is 0.
		return -1;
	}

	@Override
	public int rowCount(){
		return -1;
	}

	@Override
	public int columnCount(){
		return 0;
	}

	@Override
	public View view(final int pageIndex, final int position){
		// No view exists for any page or position, so callers receive null.
		return null;
	}

	@Override
	public int itemCountInPage(final int page){
		return 0;
	}

	@Override
	public int getPageWidth(int page){
		return 0;
	}

	@Override
	public void endDrag(){
	}

	@Override
	public boolean showRemoveDropZone(){
		// The remove drop zone is still requested even though there are no items to delete.
		return true;
	}

	@Override
	public int deleteDropZoneLocation(){
		// A fixed location value, returned the same way regardless of grid state.
		return 2;
	}

	@Override
	public void deleteItem(final int xPage, final int gridPosition){
	}

	@Override
	public Object getItemAt(final int xPage, final int gridPosition){
		return null;
	}

	@Override
	public void moveItemToPreviousPage(final int xPage, final int gridPosition) {
	}

	@Override
	public void moveItemToNextPage(final int xCurrentPage,
			final int gridPosition) {
	}
	
	@Override
	public void touchDown(final int page, final int position){
	}
	
	@Override
	public boolean disableZoomAnimationsOnChangePage(){
		// Zoom animations stay enabled when the page changes.
		return false;
	}


	@Override
	public void swapItems(final int fromPage, final int fromIndex,
			final int indexA, final int indexB){
	}
	
	
}
