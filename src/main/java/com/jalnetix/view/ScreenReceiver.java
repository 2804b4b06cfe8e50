/*
 * Ties the banner to screen state: screen off stops it, screen on starts it only when the keyguard
 * does not restrict input, and user present starts it. Getting both screen on and user present is
 * harmless, because start returns early once started.
 */
package com.jalnetix.view;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ads.core.Logger;

class ScreenReceiver extends BroadcastReceiver {
	final BannerView owner;

	ScreenReceiver(BannerView owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.debug(intent.getAction());
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			owner.stop();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			KeyguardManager keyguard = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguard != null && !keyguard.inKeyguardRestrictedInputMode()) {
				owner.start();
			}
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			owner.start();
		}
	}
}
