package ca.lanteria.mobile.pageddragdropgrid;

import android.view.View;

public interface GridDataSource {
	
	/**
	 * @return the number of pages in the grid.
	 */
	int pageCount();
	
	/**
	 * @return the number of rows per page.
	 */
	int rowCount();
	
	/**
	 * @return the number of columns per page.
	 */
	int columnCount();
	
	int itemCountInPage(final int page);
	
	int getPageWidth(final int page);
	
	/**
	 * 
	 * @param page The index of an existing page
	 * @param gridPosition The position in the page to be filled
	 */
	View view(final int page, final int gridPosition);
	
	Object getItemAt(final int page, final int gridPosition);
	
	void moveItemToPreviousPage(final int xCurrentPage, final int gridPosition);

	void moveItemToNextPage(final int xCurrentPage, final int gridPosition);
	
	void deleteItem(final int xCurrentPage, final int gridPosition);
	
	void endDrag();
	
	/**
	 * @return true if you want to display a drop zone for deleting items from the grid.
	 */
	boolean showRemoveDropZone();
	
	int deleteDropZoneLocation();
	
	void touchDown(final int page, final int position);
	
	/**
	 * If true, this will disable the grid's zoom animation every 
	 * time the page is changed.
	 */
	boolean disableZoomAnimationsOnChangePage();

	void swapItems(final int fromPage, final int fromIndex, final int indexA, final int indexB);

}
