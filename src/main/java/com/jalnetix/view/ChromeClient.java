/*
 * Bridges the page's script to its owning MraidWebView. A script sends a command by calling alert
 * with a prefixed JSON object; the command is parsed on the UI thread and passed to one owner
 * method chosen by its "function" name. Console messages are only logged. A window the page opens
 * gets a throwaway zero-sized WebView, and PopupViewClient turns that window's first navigation
 * into an external browser launch.
 */
package com.jalnetix.view;

import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ads.core.Logger;

class ChromeClient extends WebChromeClient {
	ChromeClient(final MraidWebView owner) {
		this.owner = owner;
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		Logger.debug(message + " -- From line " + lineNumber + " of " + sourceID);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		Logger.debug("onCreateWindow");
		try {
			// Without a WebViewTransport, returning false tells the engine that no window was
			// created.
			if (resultMsg.obj != null && resultMsg.obj instanceof WebView.WebViewTransport) {
				WebView browser = new WebView(this.owner.activity);
				browser.setWebViewClient(new PopupViewClient(this, browser));
				// The popup is sized zero and never shown; it exists only so PopupViewClient can
				// catch the URL it is asked to load.
				browser.setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
				((WebView.WebViewTransport) resultMsg.obj).setWebView(browser);
				// Sending the message hands the new WebView back to the engine, which then starts
				// loading the popup's URL into it.
				resultMsg.sendToTarget();
				return true;
			}
		} catch (Throwable e) {
			Logger.error(e);
		}
		return false;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
		Logger.debug(message);
		// Alerts without the prefix are only logged; every alert is cancelled below, so no dialog
		// appears either way.
		if (message.startsWith("adstir://")) {
			// The owner methods change views, so the command runs later on the UI thread, after
			// this callback has already returned.
			owner.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// For example, the prefix followed by
					// {"function":"resize","parameters":["320","50"]} calls resize(320, 50).
					// Unknown names do nothing. A missing "parameters" array or a non-numeric size
					// throws and is only logged.
					String payload = message.substring("adstir://".length());
					try {
						JSONObject command = new JSONObject(payload);
						String function = command.getString("function");
						JSONArray param = command.getJSONArray("parameters");

						if ("init".equals(function)) {
							owner.init();
						} else if ("useMraid".equals(function)) {
							owner.useMraid();
						} else if ("resize".equals(function)) {
							owner.resize(Integer.parseInt(param.getString(0)), Integer.parseInt(param
									.getString(1)));
						} else if ("openModalThisWebView".equals(function)) {
							owner.openModalThisWebView(Integer.parseInt(param.getString(0)),
									Integer.parseInt(param.getString(1)));
						} else if ("openModalNewWebView".equals(function)) {
							// The third parameter turns on the custom close button only when it is
							// exactly "1".
							owner.openModalNewWebView(Integer.parseInt(param.getString(0)),
									Integer.parseInt(param.getString(1)), "1".equals(param.getString(2)),
									param.getString(3));
						} else if ("openBrowser".equals(function)) {
							owner.openBrowser(param.getString(0));
						} else if ("openVideo".equals(function)) {
							owner.openVideo(param.getString(0));
						} else if ("closeWebView".equals(function)) {
							owner.closeAd();
						} else if ("reload".equals(function)) {
							// "reload" does not reload; it reports the given URL to the listener's
							// onError.
							owner.notifyError(param.getString(0));
						} else if ("awakeNative".equals(function)) {
							owner.loadMediationAdapter(param);
						}
					} catch (JSONException e) {
						Logger.error(e);
					} catch (Exception e) {
						Logger.error(e);
					}
				}
			});
		}
		result.cancel();
		return true;
	}

	final MraidWebView owner;
}
