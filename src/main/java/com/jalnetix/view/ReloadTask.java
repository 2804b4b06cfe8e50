/*
 * Runs on the UI thread and reloads with the refresh task's stored uid and no reload parameter.
 */
package com.jalnetix.view;

class ReloadTask implements Runnable {
	final RefreshTask task;

	ReloadTask(RefreshTask refreshTask) {
		this.task =refreshTask;
	}

	@Override
	public void run() {
		task.owner.load(task.uid, null);
	}

}
