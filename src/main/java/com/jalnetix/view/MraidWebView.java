/*
 * Hosts an ad creative in a WebView and exchanges commands with its script. Native code queues
 * script calls in pendingCommands, and scheduleNextCommand runs them one at a time as javascript:
 * URLs, but only once the page has loaded and called init. In the other direction, ChromeClient
 * routes alert-encoded commands to resize, the modal dialogs, external intents, close and
 * mediation loading. Each load through loadUrl or loadHtml resets the flags and starts a new
 * queue. Expanding moves this view or a second instance into a full-screen ExpandDialog, and
 * events are reported through callback.
 */
package com.jalnetix.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ads.core.ActionTracker;
import com.ads.core.Logger;
import com.sdk.webview.mediation.MediationAdapter;

public class MraidWebView extends WebView {

	/**
	 * Filled by initSupportedFunctions before readyScript is built; SupportedFunctionsArray copies
	 * it into the ready script.
	 */
	public ArrayList<String> functionNames = null;
	/**
	 * The visibility last reported to the script; onLayout flips it and queues setViewable
	 * whenever isShown changes.
	 */
	private boolean viewable = false;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public MraidWebView(Activity activity, BannerView container, PlacementType type, int defaultWidth, int defaultHeight,
			final boolean customCloseButton) {
		super(activity);
		this.activity = activity;
		this.container = container;
		this.defaultHeight = defaultHeight;
		this.defaultWidth = defaultWidth;
		// setSize converts dp to pixels through activity, so activity must already be assigned.
		this.setSize(defaultWidth, defaultHeight);
		this.viewable = isShown();

		// software layer on API 11-16, hardware layer from API 17
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		// Lets media play without a user gesture, so creatives can autoplay.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		// Must run after the layer type is set, because isLayerHardware decides whether
		// inlineVideo is advertised, and before readyScript embeds the list.
		this.initSupportedFunctions();

		// Builds the object literal passed to ready() once the page calls init, e.g.
		// ready({sdk:"…",type:"inline1",customCloseButton:false,defaultWidth:320,defaultHeight:50,deviceWidth:…,deviceHeight:…,supportFunctions:[…]});
		// device sizes are converted to dp.
		String text = "ready({" + "sdk:\"" + 20613 + "\"," + "type:\"" + type.toString() + "\",";
		text += "customCloseButton:" + (customCloseButton ? "true" : "false") + "," + "defaultWidth:"
				+ defaultWidth + "," + "defaultHeight:" + defaultHeight + ",";
		Display display = activity.getWindowManager().getDefaultDisplay();
		text += "deviceWidth:" + toDip(display.getWidth()) + ",";
		text += "deviceHeight:" + toDip(display.getHeight()) + ",";
		text += "supportFunctions:" + new SupportedFunctionsArray(this).toString();
		this.readyScript = text + "})";

		this.getSettings().setJavaScriptEnabled(true);
		// Both settings are needed for window.open in the page to reach
		// ChromeClient.onCreateWindow.
		this.getSettings().setSupportMultipleWindows(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(Color.alpha(0));
		this.getSettings().setSupportZoom(true);
		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setAppCacheMaxSize(1024 * 1024);

		// shouldInterceptRequest only exists from API 11, so older releases get the plain client
		// with no mraid.js substitution.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.setWebViewClient(new MraidInterceptClient(this));
		} else {
			this.setWebViewClient(new DefaultViewClient(this));
		}
		// chromeClient is a field initializer, which runs before this constructor body, so it is
		// already non-null here.
		this.setWebChromeClient(chromeClient);
	}

	/**
	 * A flag that is true to use the test server.
	 */
	public static boolean useTestServer = false;

	public static String getMraidUrl() {
		return useTestServer ?
				"https://test.adserver.example/tmp/mraidjs_android.php2" :
				"https://js.adserver.example/js/mraid_android.js";
	}

	/**
	 * The command names ChromeClient dispatches, also advertised to the script through
	 * supportFunctions.
	 */
	public static final String[] SUPPORTED_FUNCTIONS = { "init", "useMraid", "resize", "openModalThisWebView",
			"openModalNewWebView", "openBrowser", "openVideo", "closeWebView", "reload", "awakeNative" };

	private static class DefaultViewClient extends WebViewClient {

		public DefaultViewClient(MraidWebView view) {
			webView = view;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Clearing loading lets the queue drain once ready is also true; the scheduling call
			// restarts draining for commands queued during the load.
			webView.loading = false;
			Logger.debug("onPageFinished");
			webView.scheduleNextCommand();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webView.loading = true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url == null)
					return false;
				// tel: opens the dialer and mailto:/sms: a send intent. Any other link opens the
				// external browser until the page calls useMraid; after that, returning false lets
				// the WebView navigate itself.
				if (url.startsWith("tel:")) {
					webView.openIntent(Intent.ACTION_DIAL, url, null);
					return true;
				} else if (url.startsWith("mailto:") || url.startsWith("sms:")) {
					webView.openIntent(Intent.ACTION_SENDTO, url, null);
					return true;
				} else {
					if (!webView.mraidUsed) {
						webView.openBrowser(url);
						return true;
					}
				}
			} catch (Throwable e) {
				Logger.error(e);
			}
			// A null URL, or an exception while opening an intent, leaves the navigation to the
			// WebView.
			return false;
		}

		protected final MraidWebView webView;

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class MraidInterceptClient extends DefaultViewClient {

		public MraidInterceptClient(MraidWebView view) {
			super(view);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			Logger.debug("shouldInterceptRequest" + url);
			// Any request ending in /mraid.js is answered with the script fetched from getMraidUrl
			// instead.
			if (url != null && url.endsWith("/mraid.js")) {
				WebResourceResponse response = null;

				// fetches the script once; if that fails, null lets the web view load it itself
				try {
					response = new WebResourceResponse("text/javascript", "utf-8", (new URL(getMraidUrl()))
							.openConnection().getInputStream());
				} catch (MalformedURLException e) {
					Logger.error(e);
				} catch (IOException e) {
					Logger.error(e);
				}
				return response;
			} else {
				return super.shouldInterceptRequest(view, url);
			}

		}
	}

	/**
	 * toString of the constant goes into the ready script as type; openModalNewWebView always uses
	 * inline2.
	 */
	public static enum PlacementType {
		interstitial, inline1, inline2
	}

	/**
	 * External opens go through openIntent, which records the action and reports onOpenExternal.
	 */
	final void openBrowser(String url) {
		this.openIntent(Intent.ACTION_VIEW, url, "text/html");
	}

	final void openVideo(String url) {
		this.openIntent(Intent.ACTION_VIEW, url, "video/mp4");
	}

	private int toPixels(int dip) {
		return com.ads.core.DisplayUtils.toPixels(activity, dip);
	}

	private int toDip(int pixels) {
		return com.ads.core.DisplayUtils.toDp(activity, pixels);
	}

	/**
	 * Sizes are in dp. If this view had been moved into an ExpandDialog, removing it from its
	 * current parent and adding it to container brings it back inline. The call also destroys any
	 * second view made by openModalNewWebView and dismisses the dialog, so a resize always
	 * collapses an expanded state.
	 */
	final void resize(int width, int height) {
		this.setSize(width, height);
		if (container != null) {
			ViewParent parent = getParent();
			if (parent != null) {
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(this);
				}
			}
			container.addView(this);
		}

		if (this.inlineWebView != null) {
			final MraidWebView webView = inlineWebView;
			ViewParent parent = webView.getParent();
			if (parent != null) {
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(webView);
				}
			}
			this.inlineWebView = null;
			webView.destroy();
		}

		if (dialog != null) {
			if (callback != null) {
				callback.onClose();
			}
			// Dismissing runs the dialog's onStop, which restores the activity orientation saved
			// at show time.
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * A full-screen dialog that moves the given web view into a centered FrameLayout and locks the
	 * activity orientation while it is shown.
	 */
	private static final class ExpandDialog extends Dialog {

		private final FrameLayout rootLayout;

		private final FrameLayout contentLayout;

		private final MraidWebView webView;

		private final Runnable onDismissTask;

		private final Activity activity;

		/**
		 * The sentinel means nothing is saved; the first lockOrientation stores the activity's
		 * requested orientation here.
		 */
		private int savedOrientation = SAVED_ORIENTATION_DEFAULT;

		public ExpandDialog(Activity activity, MraidWebView view, Runnable onCloseTask) {
			super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
			this.rootLayout = new FrameLayout(activity);
			this.webView = view;
			this.onDismissTask = onCloseTask;
			this.activity = activity;
			setContentView(this.rootLayout);
			this.contentLayout = new FrameLayout(activity);
			this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			this.rootLayout.addView(this.contentLayout);
			ViewParent oldParent = view.getParent();
			if (oldParent != null) {
				if (oldParent instanceof ViewGroup) {
					((ViewGroup) oldParent).removeView(view);
				}
			}
			this.contentLayout.addView(view);
			this.setOwnerActivity(activity);
			// Locks the orientation as soon as the dialog is built; show() calls onStart again,
			// and the sentinel check keeps the orientation saved the first time.
			onStart();
		}

		private void lockOrientation() {
			if (savedOrientation == SAVED_ORIENTATION_DEFAULT) {
				savedOrientation = activity.getRequestedOrientation();
			}
			int displayOrientation;

			// API 18 and later has SCREEN_ORIENTATION_LOCKED. Earlier releases map the current
			// orientation and rotation to a fixed constant; for example, portrait at ROTATION_90
			// becomes REVERSE_PORTRAIT.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			} else {
				int currentOrientation = activity.getResources().getConfiguration().orientation;
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

				if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_0) {
					// Natural device is LANDSCAPE
					displayOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_180) {
					// Natural device is LANDSCAPE
					displayOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_90) {
					// Natural device is LANDSCAPE
					displayOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_270) {
					// Natural device is LANDSCAPE
					displayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_0) {
					// Natural device is PORTRAIT
					displayOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_180) {
					// Natural device is PORTRAIT
					displayOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_90) {
					// Natural device is PORTRAIT
					displayOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_270) {
					// Natural device is PORTRAIT
					displayOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				} else {
					// no matching combination: the requested orientation stays as it is
					return;
				}
				activity.setRequestedOrientation(displayOrientation);
			}
		};

		/**
		 * Resetting to the sentinel makes the next lock capture the requested orientation again.
		 */
		private void unlockOrientation() {
			if (savedOrientation != SAVED_ORIENTATION_DEFAULT) {
				activity.setRequestedOrientation(savedOrientation);
			}
			savedOrientation = SAVED_ORIENTATION_DEFAULT;
		};

		@Override
		public void onBackPressed() {
			// super dismisses the dialog; the task then queues returnInline1WV() so the script can
			// restore its inline layout.
			super.onBackPressed();
			if (onDismissTask != null) {
				onDismissTask.run();
			}
		}

		@Override
		protected void onStart() {
			lockOrientation();
		}

		@Override
		protected void onStop() {
			unlockOrientation();
		}

	}

	/**
	 * Moves this view itself into the dialog; setSize runs after the move, so its FrameLayout
	 * params apply inside contentLayout.
	 */
	final void openModalThisWebView(int width, int height) {
		dialog = new ExpandDialog(activity, this, returnInlineTask);
		this.setSize(width, height);
		dialog.show();
		if (callback != null) {
			callback.onShow();
		}
	}

	final void openModalNewWebView(int width, int height, boolean customCloseButton, String url) {
		// The second instance has no container, so its own resize only resizes it.
		// internalListener forwards its events and turns its close into a command for this view.
		inlineWebView = new MraidWebView(activity, null, PlacementType.inline2, width, height, customCloseButton);
		dialog = new ExpandDialog(activity, inlineWebView, returnInlineTask);
		inlineWebView.callback = internalListener;
		inlineWebView.loadUrl(url);
		inlineWebView.setSize(width, height);
		dialog.show();
		if (callback != null) {
			callback.onShow();
		}
	}

	/**
	 * Takes dp and converts it to pixels. FrameLayout params fit both the banner container and the
	 * dialog's content layout.
	 */
	private void setSize(int width, int height) {
		this.setLayoutParams(new FrameLayout.LayoutParams(toPixels(width), toPixels(height)));
	}

	/**
	 * inlineVideo is only offered with a hardware layer, which the constructor sets from API 17.
	 */
	private void initSupportedFunctions() {
		functionNames = new ArrayList<String>();
		for (String name : SUPPORTED_FUNCTIONS) {
			functionNames.add(name);
		}
		if (this.isLayerHardware()) {
			functionNames.add("inlineVideo");
		}
	}

	/**
	 * param[0] is the URL reported on failure, and param[1] is an object holding "params", "class"
	 * and "fallback". The adapter gets the JSON params plus this view's default size in
	 * adsizeW/adsizeH. If the factory returns null, the fallback markup is put into the page
	 * template at %s and loaded here. Otherwise the adapter's own view is added to container.
	 */
	void loadMediationAdapter(JSONArray param) throws JSONException {
		String html = "<!DOCTYPE HTML><html lang=\"ja\"><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"user-scalable=no, width=device-width, initial-scale=1.0\">"
				+ "<style type='text/css'>html, body{ margin:0;padding:0;}body{text-align: center;}</style></head>"
				+ "<script type=\"text/javascript\" src=\"" + getMraidUrl() + "\"></script>%s</body></html>";

		Map<String, String> params = new HashMap<String, String>();
		JSONObject mediation = param.getJSONObject(1);
		JSONObject jsonParams = mediation.getJSONObject("params");
		for (Iterator<String> i = jsonParams.keys(); i.hasNext();) {
			String key = i.next();
			params.put(key, jsonParams.getString(key));
		}
		params.put("adsizeH", Integer.toString(this.defaultHeight));
		params.put("adsizeW", Integer.toString(this.defaultWidth));
		String className = "com.ad_stir.webview.mediationadapter." + mediation.getString("class");
		this.mediationAdapter = com.sdk.webview.mediation.AdapterFactory.create(className, params);
		final String url = param.optString(0);

		try {
			if (this.mediationAdapter == null) {
				this.loadHtml(null, String.format(html, mediation.getString("fallback")));
			} else {
				this.mediationAdapter.load(activity, new com.sdk.webview.mediation.MediationAdapter.AdapterCallback() {

					/**
					 * {@inheritDoc}
					 */
					@Override
					public void onFinish() {
						// 何かするメソッドではないので
					}

					/**
					 * {@inheritDoc}
					 */
					@Override
					public void onFail(String url) {
						// The adapter reports a failure through the same onError path as the
						// "reload" command.
						if (url != null) {
							MraidWebView.this.notifyError(url);
						}
					}

				});
				this.container.addView(this.mediationAdapter.getView());
			}
		} catch (Exception e) {
			if (url != null) {
				this.notifyError(url);
			}
			Logger.error(e);
		}
	}

	final void useMraid() {
		// After this, the page's own links are no longer forced out to the external browser.
		mraidUsed = true;
	}

	/**
	 * Runs at the start of every load, so an adapter's view never stays on top of new content.
	 */
	private void clearAdapter() {
		if (this.mediationAdapter != null) {
			this.container.removeView(this.mediationAdapter.getView());
			this.mediationAdapter.destroy();
			this.mediationAdapter = null;
		}
	}

	/**
	 * Called when the page asks for init. Setting ready allows the queue to drain; readyScript and
	 * the current viewability go after anything already queued.
	 */
	final void init() {
		ready = true;
		this.enqueueCommand(readyScript);
		if (viewable) {
			this.enqueueCommand("setViewable(true)");
		} else {
			this.enqueueCommand("setViewable(false)");
		}
		if (callback != null) {
			callback.onReady();
		}
	}

	/**
	 * Unregisters any previous receiver first, so repeated VISIBLE callbacks do not register
	 * twice. On a configuration change it sends the new device size in dp.
	 */
	private void registerConfigReceiver() {
		if (this.configReceiver != null) {
			this.activity.unregisterReceiver(this.configReceiver);
		}
		this.configReceiver = null;
		this.configReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Logger.debug(intent.getAction());

				if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {

					Display display = activity.getWindowManager().getDefaultDisplay();
					enqueueCommand("setDeviceWidth(" + toDip(display.getWidth()) + ")");
					enqueueCommand("setDeviceHeight(" + toDip(display.getHeight()) + ")");
				}
			}

		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		this.activity.registerReceiver(configReceiver, filter);
	}

	private void unregisterConfigReceiver() {
		if (this.configReceiver != null) {
			this.activity.unregisterReceiver(this.configReceiver);
		}
		this.configReceiver = null;
	}

	/**
	 * Before the first load, pendingCommands is null and the script is dropped.
	 */
	public void enqueueCommand(String script) {
		if (pendingCommands != null) {
			pendingCommands.add(script);
		}
		scheduleNextCommand();
	}

	/**
	 * Applies the same reset as the loadUrl override before loading markup as UTF-8 HTML.
	 */
	public void loadHtml(String baseUrl, String data) {
		clearAdapter();
		this.setVisibility(VISIBLE);
		mraidUsed = false;
		loading = true;
		ready = false;
		pendingCommands = new LinkedBlockingQueue<String>();
		super.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF8", "");
	}

	/**
	 * Bypasses the reset in the loadUrl override, so running a javascript: command keeps the queue
	 * and flags.
	 */
	public void loadUrlUnchecked(String url) {
		super.loadUrl(url);
	}

	/**
	 * Each run sends one command as javascript:window.<MRAID_CONNECTOR>.<command>; and then posts
	 * itself again, so commands go in FIFO order. It stops while the queue is empty, the page is
	 * loading or not ready; onPageFinished and each enqueue restart it.
	 */
	public void scheduleNextCommand() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (pendingCommands != null && ready && !loading) {
					String command = pendingCommands.poll();
					if (command != null) {
						Logger.debug(command);
						loadUrlUnchecked("javascript:window." + MRAID_CONNECTOR + "." + command + ";");
						scheduleNextCommand();
					}
				}
			}
		});
	}

	public void notifyError(final String url) {
		if (callback != null) {
			callback.onError(url);
		}
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public static final boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	@SuppressLint("NewApi")
	public boolean isLayerHardware() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return MraidWebView.this.getLayerType() == View.LAYER_TYPE_HARDWARE;
		} else {
			return false;
		}
	}

	/**
	 * dialog is set by either modal open and cleared only by resize.
	 */
	public boolean isDialogShowing() {
		return dialog != null;
	}

	public void closeAd() {
		// an open modal dialog reports the close itself when resetToBlank dismisses it
		boolean dialogShowing = isDialogShowing();
		this.resetToBlank();
		if (callback != null && !dialogShowing) {
			callback.onClose();
		}
	}

	/**
	 * The loadUrl override clears the adapter, flags and queue; resize restores the default size,
	 * reattaches this view and collapses any dialog.
	 */
	public void resetToBlank() {
		this.stopLoading();
		this.loadUrl("about:blank");
		this.resize(this.defaultWidth, this.defaultHeight);
		this.stopLoading();
	}

	@Override
	public void loadUrl(String url) {
		clearAdapter();
		this.setVisibility(VISIBLE);
		mraidUsed = false;
		loading = true;
		ready = false;
		pendingCommands = new LinkedBlockingQueue<String>();
		super.loadUrl(url);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters the receiver once the view leaves the window.
		this.unregisterConfigReceiver();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Checked on every layout pass, because being shown can change with any ancestor's
		// visibility without calling back this view.
		if (this.viewable != this.isShown()) {
			this.viewable = !this.viewable;
			if (this.viewable) {
				this.enqueueCommand("setViewable(true)");
			} else {
				this.enqueueCommand("setViewable(false)");
			}
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The configuration receiver is registered only while the window is visible.
		if (visibility == View.VISIBLE) {
			this.registerConfigReceiver();
		} else {
			this.unregisterConfigReceiver();
		}
	}

	/**
	 * The name of the window object that queued commands are called on.
	 */
	final static String MRAID_CONNECTOR = "adstir_mraid_connector";

	final Activity activity;

	private Dialog dialog;

	final private BannerView container;

	private BroadcastReceiver configReceiver;

	final private int defaultHeight;

	private MraidWebView inlineWebView;

	final private int defaultWidth;

	/**
	 * spotNo and appId are passed to ActionTracker with every external open.
	 */
	private int spotNo;

	private String appId;

	private MediationAdapter mediationAdapter;

	/**
	 * Attached to the second instance from openModalNewWebView. It forwards onShow and
	 * onOpenExternal to this view's callback, ignores ready and errors, and turns the close into
	 * returnInline1WV() here.
	 */
	final private MraidListener internalListener = new MraidListener() {

		@Override
		public void onShow() {
			if (callback != null)
				callback.onShow();
		}

		@Override
		public void onReady() {
		}

		@Override
		public void onOpenExternal() {
			if (callback != null)
				callback.onOpenExternal();
		}

		@Override
		public void onError(final String url) {
		}

		@Override
		public void onClose() {
			enqueueCommand("returnInline1WV()");
		}

	};

	/**
	 * Run by ExpandDialog on back press, so the script hears that the expanded view closed.
	 */
	final private Runnable returnInlineTask = new Runnable() {

		@Override
		public void run() {
			enqueueCommand("returnInline1WV()");
		}
	};

	final private WebChromeClient chromeClient = new ChromeClient(this);

	/**
	 * No activity orientation constant has this value, so it marks "nothing saved".
	 */
	private static final int SAVED_ORIENTATION_DEFAULT = -100;

	/**
	 * May be null; every call site checks before use.
	 */
	public MraidListener callback = null;

	private void openIntent(String action, String uriString, String dataType) {
		// Uses the application context, so the opened intent does not rely on this view's
		// activity.
		ActionTracker.openWithTracking(this.activity.getApplicationContext(), action, uriString, dataType, this.appId, this.spotNo);
		if (callback != null) {
			callback.onOpenExternal();
		}
	}

	public interface MraidListener {

		void onShow();

		void onError(String url);

		void onClose();

		void onOpenExternal();

		void onReady();

	}

	public void setSpotNo(int spotNo) {
		this.spotNo = spotNo;
	}

	/**
	 * Set true by each load and by onPageStarted, cleared by onPageFinished.
	 */
	boolean loading = false;
	Queue<String> pendingCommands = null;
	/**
	 * Set by init; cleared by each load.
	 */
	boolean ready = false;
	private boolean mraidUsed = false;

	/**
	 * Built once in the constructor and queued on every init.
	 */
	private final String readyScript;

}
