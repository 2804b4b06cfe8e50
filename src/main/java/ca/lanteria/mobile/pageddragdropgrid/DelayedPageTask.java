package ca.lanteria.mobile.pageddragdropgrid;

import java.util.TimerTask;

class DelayedPageTask extends TimerTask {
	
	final DragDropGrid grid;
	private final boolean animate;
	private final boolean smooth;
	
	DelayedPageTask(final DragDropGrid grid, final boolean animate, final boolean smooth) {
		this.grid = grid;
		this.animate = animate;
		this.smooth = smooth;
	}

	@Override
	public void run(){
		// Only act once per pending page change, then hand the work over to the UI thread.
		if (grid.pageChangePending) {
			grid.pageChangePending = false;
			grid.handler.post(new PageSettleRunnable(this, animate, smooth));
		}
	}

}
