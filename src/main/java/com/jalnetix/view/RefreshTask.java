package com.jalnetix.view;

class RefreshTask implements Runnable {
	final BannerView owner;
	final String extraData;
	RefreshTask(BannerView owner, String extraData) {
		this.owner = owner;
		this.extraData = extraData;
	}

	@Override
	public void run() {
		owner.activity.runOnUiThread(new ReloadTask(this));
	}
}
