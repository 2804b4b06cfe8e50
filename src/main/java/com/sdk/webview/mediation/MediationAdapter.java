package com.sdk.webview.mediation;

import android.app.Activity;
import android.view.View;

/**
 * Adapter that shows another network's ad in place of the web view's ad.
 */
public interface MediationAdapter {

	void load(Activity activity, AdapterCallback callback);

	View getView();

	void destroy();

	interface AdapterCallback {
		void onFinish();

		void onFail(String url);
	}
}
