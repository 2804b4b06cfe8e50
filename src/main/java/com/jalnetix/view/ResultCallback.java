package com.jalnetix.view;

import com.jalnetix.util.AdvertisingIdLoader;
import com.jalnetix.util.Logger;

class ResultCallback implements AdvertisingIdLoader.Callback {
	final BannerView owner;

	ResultCallback(BannerView owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(String message) {
		try {
			owner.activity.runOnUiThread(new LoadRunnable(this, message));

		} catch (Exception e) {
			Logger.info(e);
		}
	}
}
