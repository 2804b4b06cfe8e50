/*
 * Turns a popup window's first navigation into an external browser launch. The throwaway WebView
 * from ChromeClient.onCreateWindow is stopped, detached from its clients, removed from the owner
 * and destroyed, and its URL goes to the owner's openBrowser.
 */
package com.jalnetix.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ads.core.Logger;

class PopupViewClient extends WebViewClient {

	PopupViewClient(ChromeClient cc, WebView newWebView) {
		this.chromeClient = cc;
		this.popupView = newWebView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			Logger.debug("onCreateWindow->shouldOverrideUrlLoading");

			popupView.stopLoading();
			popupView.setWebChromeClient(null);
			popupView.setWebViewClient(null);
			this.chromeClient.owner.removeView(popupView);
			popupView.destroy();
			this.chromeClient.owner.openBrowser(url);
			return true;
		} catch (Throwable e) {
			Logger.error(e);
		}
		return false;
	}

	final ChromeClient chromeClient;

	final WebView popupView;

}
