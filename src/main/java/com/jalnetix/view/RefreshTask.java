/*
 * Fires on the refresh executor's thread and hands the reload over to the activity's UI thread.
 */
package com.jalnetix.view;

class RefreshTask implements Runnable {
	final BannerView owner;
	final String uid;
	RefreshTask(BannerView owner, String uid) {
		this.owner = owner;
		this.uid = uid;
	}

	@Override
	public void run() {
		owner.activity.runOnUiThread(new ReloadTask(this));
	}
}
