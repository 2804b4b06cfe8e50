package com.jalnetix.view;

import com.ads.core.Logger;

class LoadRunnable implements Runnable {
	final ResultCallback owner;
	final String message;

	LoadRunnable(ResultCallback owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			owner.owner.load(message, null);
		} catch (Exception e) {
			Logger.info(e);
		}
	}

}
