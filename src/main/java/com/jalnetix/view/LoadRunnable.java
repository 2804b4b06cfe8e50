/*
 * Calls load on the UI thread with the fetched ad id and no reload parameter, logging any
 * exception.
 */
package com.jalnetix.view;

import com.ads.core.Logger;

class LoadRunnable implements Runnable {
	final ResultCallback owner;
	final String uid;

	LoadRunnable(ResultCallback owner, String uid) {
		this.owner = owner;
		this.uid = uid;
	}

	@Override
	public void run() {
		try {
			owner.owner.load(uid, null);
		} catch (Exception e) {
			Logger.info(e);
		}
	}

}
