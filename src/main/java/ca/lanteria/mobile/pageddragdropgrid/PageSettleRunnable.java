/*
 * Runs on the handler that DelayedPageTask posts it to and carries out the page change in order:
 * prepare, scroll, reposition children, relayout, restore drag state, then notify.
 */
package ca.lanteria.mobile.pageddragdropgrid;

class PageSettleRunnable implements Runnable{
	
	final DelayedPageTask task;
	
	private final boolean animate;
	private final boolean smooth;

	PageSettleRunnable(final DelayedPageTask task, final boolean animate, final boolean smooth) {
		this.task = task;
		this.animate = animate;
		this.smooth = smooth;
	}

	@Override
    public void run(){
		
		task.grid.prepareForPageChange();
		task.grid.scrollToPage(animate, smooth);

		task.grid.updateChildPositions();
		task.grid.refreshLayout();

		task.grid.restoreDragState();
		// Listeners hear about the change last, after layout and drag state match the new page.
		task.grid.notifyPageChanged();
		
	}
	

}
