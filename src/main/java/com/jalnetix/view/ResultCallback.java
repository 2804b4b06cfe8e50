/*
 * Receives the advertising id from AdIdUtils and posts a LoadRunnable with it to the activity's UI
 * thread; an exception from posting is logged.
 */
package com.jalnetix.view;

import com.ads.core.AdIdUtils;
import com.ads.core.Logger;

class ResultCallback implements AdIdUtils.IdCallback {
	final BannerView owner;

	ResultCallback(BannerView owner) {
		this.owner = owner;
	}

	@Override
	public void onIdFetched(String advertisingId) {
		try {
			owner.activity.runOnUiThread(new LoadRunnable(this, advertisingId));

		} catch (Exception e) {
			Logger.info(e);
		}
	}
}
