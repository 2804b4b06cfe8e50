/*
 * Hosts an ad page in an MraidWebView inside a transparent FrameLayout and keeps it loaded while
 * the window is visible. When the window becomes visible, it registers a screen receiver and calls
 * start. start creates the web view once and asks AdIdUtils for an advertising id, which comes
 * back through ResultCallback and LoadRunnable as a load call on the UI thread. load builds the
 * request JSON and an HTML page from the static template choice, and schedules RefreshTask to
 * repeat the load when the interval is positive. stop, which also runs when the window is hidden
 * or detached, destroys the web view and the executor, and the started flag pairs start with stop.
 */
package com.jalnetix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.ads.core.AdIdUtils;
import com.ads.core.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner view that shows ads in a web view.
 * 
 */
public class BannerView extends FrameLayout {
	/**
	 * Base URL handed to loadHtml with every generated page; it is fixed in the constructor.
	 */
	private final String baseUrl;
	/**
	 * Suffix appended to the web view's user agent.
	 */
	private String userAgentSuffix = null;

	private final AdSize adSize;

	private final String mediaId;
	private final int spotNo;
	private final String packageName;

	/**
	 * Receives ad events through WebEventBridge; while it is null, those events are dropped.
	 */
	BannerView.BannerListener listener = null;

	final Activity activity;

	/**
	 * Set only by an interval of -1. The page is then told 30 while refreshInterval stays 0, so no
	 * local refresh executor is scheduled.
	 */
	private boolean refreshDefault = false;
	/**
	 * Seconds between reloads. The constructor always overwrites the initial 60, and after
	 * setRefreshInterval the value is either 0 or at least 30.
	 */
	private long refreshInterval = 60;
	private BroadcastReceiver screenReceiver;

	private Location lastLocation;

	/**
	 * Makes start a no-op until stop clears it, because visibility and screen broadcasts can call
	 * start several times.
	 */
	private boolean started;

	/**
	 * Created lazily by the first load with a positive interval, at most one at a time; stop shuts
	 * it down and clears it.
	 */
	private ScheduledExecutorService refreshExecutor;

	/**
	 * Static, so it is shared by every BannerView; buildHtml uses it to pick one of five
	 * templates, 0 to 4.
	 */
	public static int templateType = 0;

	/**
	 * Null before start and after stop; load does nothing while it is null.
	 */
	MraidWebView webView;

	/**
	 * Instantiate a BannerView programmatically.
	 */
	public BannerView(Activity activity, String mediaId, int spotNo,
			BannerView.AdSize adSize, long refreshInterval) {
		// Passes null attributes, so the arguments given here are used unchanged.
		this(activity, null, mediaId, spotNo, adSize, refreshInterval);
	}

	/**
	 * Reads media, spot, adsize and refresh_interval from attrs when given.
	 */
	private BannerView(Activity activity, AttributeSet attrs, String mediaId,
			int spotNo, BannerView.AdSize adSize, long refreshInterval) {
		super(activity, attrs);

		if (attrs != null) {
			mediaId = attrs.getAttributeValue(null, "media");
			String value = attrs.getAttributeValue(null, "spot");

			String adSizeValue = attrs.getAttributeValue(null, "adsize");

			String refreshAttr = attrs.getAttributeValue(null,
					"refresh_interval");
			if (refreshAttr != null) {
				refreshInterval = Long.parseLong(refreshAttr);
			}
			if (adSizeValue != null) {
				String[] adSizes = adSizeValue.split(",");
				if (adSizes.length == 2) {
					int width = Integer.parseInt(adSizes[0]);
					int height = Integer.parseInt(adSizes[1]);
					adSize = new AdSize(width, height);
				}
			}
			spotNo = Integer.parseInt(value);
		}

		Logger.info("init");
		Logger.info("MEDIA-ID:" + mediaId);
		Logger.info("SPOT-NO:" + spotNo);

		this.adSize = adSize;
		this.baseUrl = "https://android.sdk.bannerco.example/";
		this.mediaId = mediaId;
		this.spotNo = spotNo;
		this.activity = activity;
		this.packageName = activity.getPackageName();

		// Normalizes the interval: -1 selects default mode, 1 to 29 become 30, and 0 or other
		// negatives disable refreshing.
		setRefreshInterval(refreshInterval);

		// set transparent background
		setBackgroundColor(getResources().getColor(
				android.R.color.transparent));

		// createInstance has to run before getInstance, which needs an existing sync manager.
		CookieSyncManager.createInstance(activity);
		CookieSyncManager.getInstance().startSync();

		// CookieManager is a process-wide singleton, so this enables cookies for every web view
		// and drops expired ones on each construction.
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
	}

	/**
	 * Builds the request JSON and wraps it in the template chosen by templateType. isInterstitial
	 * picks the mraid_type value, supportVideo becomes video_support 1 or 0, and a null refresh
	 * leaves out the interval key.
	 */
	private String buildHtml(Activity context, String mediaId, int spotNo,
			String packageName, String uid, Long refresh, boolean isInterstitial,
			String reload_parameter, boolean supportVideo) {

		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("ver", "3.0");
			jsonObj.put("platform", "webview");

			jsonObj.put("origin", packageName);
			jsonObj.put("app_id", mediaId);
			jsonObj.put("ad_spot", spotNo);
			jsonObj.put("video_support", supportVideo ? 1 : 0);

			// Without an advertising id both identifier keys are left out.
			if (uid != null) {
				jsonObj.put("id", "google");
				jsonObj.put("uid", uid);
			}
			if (refresh != null) {
				jsonObj.put("interval", refresh.longValue());
			}
			// mraid_type is sent only on Honeycomb or later; portrait or landscape is read from
			// the configuration at build time.
			if (MraidWebView.isHoneycombOrLater()) {
				if (isInterstitial) {
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						jsonObj.put("mraid_type", "interstitial_portrait");
					} else {
						jsonObj.put("mraid_type", "interstitial_landscape");
					}
				} else {
					jsonObj.put("mraid_type", "inline");
				}
			}
			jsonObj.put("sdk_vendor", "bannerco");
			jsonObj.put("sdk_version", Integer.toString(20613));
			// FunctionList reads webView.functionNames, so this needs a non-null webView; load
			// calls buildHtml only after checking for it.
			jsonObj.put("supported_functions", new FunctionList(this));
			if (null != reload_parameter) {
				jsonObj.put("reload_parameter", reload_parameter);
			}

			JSONObject attr = new JSONObject();
			// Location keys appear only when lastLocation is set.
			if (lastLocation != null) {
				attr.put("lat", lastLocation.getLatitude());
				attr.put("long", lastLocation.getLongitude());
				attr.put("acc", lastLocation.getAccuracy());
			}
			attr.put("model", Build.MODEL);
			attr.put("osv", Build.VERSION.RELEASE);
			// The SIM operator string is MCC digits followed by MNC digits, so "44010" gives mcc
			// 440 and mnc 10. A missing service or a short or non-numeric string throws; the
			// exception is logged and mcc and mnc are left out.
			try {
				TelephonyManager telManager = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				String simOperator = telManager.getSimOperator();
				if (simOperator != null) {
					attr.put("mcc",
							Integer.parseInt(simOperator.substring(0, 3)));
					attr.put("mnc", Integer.parseInt(simOperator.substring(3,
							simOperator.length())));
				}
			} catch (Exception e) {
				Logger.debug(e);
			}
			jsonObj.put("attr", attr);
		} catch (JSONException e) {
		}

		StringBuilder sb = new StringBuilder();
		// Templates 0 and 1 embed the JSON as adstir_vars before the loader script, and 1 also
		// injects a debug URL object. Templates 2 and 4 load only the MRAID script and a fixed
		// script, and 3 embeds a fixed 320x50 iframe. Any other value returns an empty string.
		if (templateType == 0) {
			sb.append("<!DOCTYPE HTML>\n<html lang='ja'><head>");
			sb.append("<meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><title>Bannerco RTB</title><style type='text/css'>html, body{ margin:0;\npadding:0;}body{ text-align: center;}</style>");
			sb.append("</head>\n<body>");
			sb.append("<script type=\"text/javascript\" src=\"")
					.append(MraidWebView.getMraidUrl()).append("\"></script>");
			sb.append("<script type=\"text/javascript\">var adstir_vars = ")
					.append(jsonObj.toString()).append(";</script>");
			sb.append("<script type=\"text/javascript\" src=\"https://js.bannerco.example/js/bannerco.js?20120726\"></script>");
			sb.append("</body>\n</html>");
		} else if (templateType == 1) {
			sb.append("<!DOCTYPE HTML>\n<html lang='ja'><head>");
			sb.append("<meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><title>Bannerco RTB</title><style type='text/css'>html, body{ margin:0;\npadding:0;}body{ text-align: center;}</style>");
			sb.append("</head>\n<body>");
			sb.append("<script type=\"text/javascript\" src=\"")
					.append(MraidWebView.getMraidUrl()).append("\"></script>");
			sb.append("<script type=\"text/javascript\">var adstir_vars = ")
					.append(jsonObj.toString()).append(";</script>");
			sb.append("<script type=\"text/javascript\">adstir_vars.debug={url:{adtag:\"//test.bannerco.example/sdk/nend.php2\",float:\"//js.bannerco.example/js/bannerco_float.js\"}};</script>");
			sb.append("<script type=\"text/javascript\" src=\"https://stage-js.bannerco.example/js/bannerco_nortus.dev.js\"></script>");
			sb.append("</body>\n</html>");
		} else if (templateType == 2) {
			sb.append("<!DOCTYPE HTML>\n<html lang='ja'><head>");
			sb.append("<meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><title>Bannerco RTB</title><style type='text/css'>html, body, body > *{ margin:0;\npadding:0;}body{ text-align: center;}</style>");
			sb.append("</head>\n<body>");
			sb.append("<script type=\"text/javascript\" src=\"")
					.append(MraidWebView.getMraidUrl()).append("\"></script>");
			sb.append("<script type=\"text/javascript\" src=\"https://test.bannerco.example/tmp/mraidad.php2\"></script>");
			sb.append("</body>\n</html>");
		} else if (templateType == 3) {
			sb.append("<!DOCTYPE HTML>\n<html lang='ja'><head>");
			sb.append("<meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><title>Bannerco RTB</title><style type='text/css'>html, body, body > *{ margin:0;\npadding:0;}body{ text-align: center;}</style>");
			sb.append("</head>\n<body>");
			sb.append("<iframe src=\"https://ad.fout.jp/5163/?ra=1187333\" style=\"border: 0px;\" width=\"320\" height=\"50\" frameborder=\"0\" scrolling=\"no\"></iframe>");
			sb.append("</body>\n</html>");
		} else if (templateType == 4) {
			sb.append("<!DOCTYPE HTML>\n<html lang='ja'><head>");
			sb.append("<meta charset='UTF-8'><meta name='viewport' content='user-scalable=no, width=device-width, initial-scale=1.0'><title>Bannerco RTB</title><style type='text/css'>html, body { margin:0; padding:0;}</style>");
			sb.append("</head>\n<body>");
			sb.append("<script type=\"text/javascript\" src=\"")
					.append(MraidWebView.getMraidUrl()).append("\"></script>");
			sb.append("<script type=\"text/javascript\" src=\"https://test.bannerco.example/sdk/expand.php2\"></script>");
			sb.append("</body>\n</html>");
		}
		Logger.debug(sb.toString());
		return sb.toString();
	}

	/**
	 * Removes any earlier receiver first, so repeated visibility changes never leave two
	 * registered. The receiver listens for screen off, screen on and user present.
	 */
	private void registerScreenReceiver() {
		if (screenReceiver != null) {
			activity.unregisterReceiver(screenReceiver);
		}
		screenReceiver = null;
		screenReceiver = new ScreenReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		activity.registerReceiver(screenReceiver, filter);
	}

	@SuppressLint("SetJavaScriptEnabled")
	final void load(String uid, String reload_parameter) {
		Logger.debug("load");
		if (this.webView != null) {
			// The callback is replaced on every load, so web events carry this call's uid.
			webView.callback = new WebEventBridge(this, uid);

			// No reload happens while the web view shows a dialog or while there is no connected
			// network, but refresh scheduling below still runs.
			if (!webView.isDialogShowing()) {
				Context appContext = getContext().getApplicationContext();
				ConnectivityManager connectivityManager = (ConnectivityManager) appContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (isNetworkAvailable(connectivityManager)) {
					// Blanks the current page before the new HTML is loaded.
					webView.resetToBlank();
					String html = buildHtml(activity, this.mediaId,
							this.spotNo, this.packageName, uid,
							getRefreshParam(), adSize.isFluid(),
							reload_parameter, webView.isLayerHardware());
					webView.loadHtml(baseUrl, html);
				}
			}
			// Only the first load after start creates the executor, and its RefreshTask keeps that
			// first uid until stop. With a fixed delay of 60, the first reload comes 60 s after
			// this point and each later one 60 s after the previous run ends.
			if (this.refreshExecutor == null && getRefreshInterval() > 0) {
				this.refreshExecutor = Executors.newScheduledThreadPool(1);
				this.refreshExecutor.scheduleWithFixedDelay(new RefreshTask(this,
						uid), getRefreshInterval(), getRefreshInterval(),
						TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Returns false for a null manager or no active network. It returns isConnected otherwise, and
	 * returns true if the query throws.
	 */
	private boolean isNetworkAvailable(ConnectivityManager connectivityManager) {
		if (connectivityManager != null) {
			try {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (networkInfo != null) {
					return networkInfo.isConnected();
				}
			} catch (Exception e) {
				Logger.info(e);
				return true;
			}
		}
		return false;
	}

	private void unregisterScreenReceiver() {
		if (screenReceiver != null) {
			activity.unregisterReceiver(screenReceiver);
		}
		screenReceiver = null;
	}

    /**
     * Starts only with a known size whose resolved width and height are both above 0, a positive
     * spot number and a media id. For example, AdSize(0, 50) or spotNo 0 never starts.
     */
    final void start() {
        Logger.debug("start");
        if (this.adSize != null
                && this.adSize.resolveWidth(activity) > 0
                && this.adSize.resolveHeight(activity) > 0 && spotNo > 0
                && this.mediaId != null) {
            if (started) {
                return;
            }
            started = true;
            Logger.debug("start OK");
            if (this.webView == null) {
                // A fluid size gets interstitial placement; every other size is inline.
                if (adSize.isFluid()) {
                    this.webView = new MraidWebView(activity, this,
                            MraidWebView.PlacementType.interstitial, adSize.resolveWidth(activity),
                            adSize.resolveHeight(activity), false);
                } else {
                    this.webView = new MraidWebView(activity, this,
                            MraidWebView.PlacementType.inline1, adSize.resolveWidth(activity),
                            adSize.resolveHeight(activity), false);
                }
                this.webView.setAppId(this.mediaId);
                this.webView.setSpotNo(this.spotNo);

                // Set the user agent string.
                if (userAgentSuffix != null) {
                    this.webView.getSettings().setUserAgentString(
                            this.webView.getSettings().getUserAgentString() + " "
                                    + this.userAgentSuffix);
                }

                this.addView(this.webView);
            }

            // The id is fetched again on every start, and the load follows asynchronously through
            // ResultCallback.
            AdIdUtils.fetchAdId(activity, new ResultCallback(this));
        }
    }

    final void stop() {
        Logger.debug("stop");
        this.started = false;
        MraidWebView temp = this.webView;
        // The field is cleared before destroy, so a queued LoadRunnable or ReloadTask finds
        // webView null and returns without touching the destroyed view.
        this.webView = null;
        if (temp != null) {
            temp.resetToBlank();
            if (temp.getParent() == this) {
                this.removeView(temp);
            }
            temp.destroy();
        }
        // shutdownNow plus clearing the field lets the next load after start schedule a new
        // executor.
        if (refreshExecutor != null && !refreshExecutor.isShutdown()) {
            refreshExecutor.shutdownNow();
            refreshExecutor = null;
        }
    }

	/**
	 * Value sent to the page: 30 in default mode, null when refresh is off, otherwise the
	 * normalized interval.
	 */
	private Long getRefreshParam() {
		if (refreshDefault) {
			return 30L;
		}
		if (0L == refreshInterval) {
			return null;
		}
		return refreshInterval;
	}

	private long getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * Examples: -1 gives default mode with interval 0, 10 gives 30, 45 stays 45, and 0 or -5 give
	 * 0.
	 */
	private void setRefreshInterval(long refreshInterval) {
		if (-1L == refreshInterval) {
			this.refreshDefault = true;
			this.refreshInterval = 0L;
		}
		// 30秒以上だった場合は、設定値に置き換える
		else if (30L <= refreshInterval) {
			this.refreshDefault = false;
			this.refreshInterval = refreshInterval;
		} else if (0L < refreshInterval) {
			// 30秒未満だった場合は、最小値の30にする
			this.refreshDefault = false;
			this.refreshInterval = 30L;
		} else {
			this.refreshDefault = false;
			this.refreshInterval = 0L;
		}
		Logger.debug("Set RefreshInterval = " + this.refreshInterval);
	}

	/**
	 * This listener allows you to be notified of ad events.
	 */

	public static class BannerListener {
		/**
		 * Every callback is an empty default, so subclasses override only the events they need.
		 */
		public void onAdReady(BannerView bannerView) {
		}

		public void onAdFailed(BannerView bannerView) {
		}

		public void onAdStarted(BannerView bannerView) {
		}

		public void onAdClosed(BannerView bannerView) {
		}
	}

	/**
	 * This class encapsulates the AdSize used during ad requests.
	 * 
	 */
	public static class AdSize {

		/**
		 * ad size banner(320x50)
		 */
		public final static AdSize SIZE_BANNER = new AdSize(320, 50);

		/**
		 * ad size rectangle(300x250)
		 */
		public static final AdSize SIZE_RECTANGLE = new AdSize(300, 250);

		/**
		 * (320 x 100)
		 */
		public static final AdSize SIZE_LARGE = new AdSize(320, 100);

		/**
		 * ad size wide(300x100)
		 */
		public static final AdSize SIZE_WIDE = new AdSize(300, 100);
		/**
		 * Both dimensions at -1 resolve to the screen size and mark the size fluid, which start
		 * turns into interstitial placement.
		 */
		public static final AdSize SIZE_FLUID = new AdSize(-1, -1);

		private final int width;
		private final int height;

		public AdSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		/*
		 * Returns the width of this AdSize; -1 resolves to the screen width.
		 */
		public int resolveWidth(Activity activity) {
			// Only -1 is replaced: the display width in pixels goes through DisplayUtils.toDp. Any
			// other value, including 0, is returned unchanged, and start rejects values of 0 or
			// less.
			return width != -1 ? width : com.ads.core.DisplayUtils.toDp(activity,
					activity.getWindowManager().getDefaultDisplay().getWidth());
		}

		/**
		 * True when both width and height are -1.
		 */
		public boolean isFluid() {
			// AdSize(-1, 50) is not fluid, even though its width still resolves from the screen.
			return height == -1 && width == -1;
		}

		/*
		 * Returns the height of this AdSize; -1 resolves to the screen height.
		 */
		public int resolveHeight(Activity activity) {
			return height != -1 ? height : com.ads.core.DisplayUtils.toDp(activity,
					activity.getWindowManager().getDefaultDisplay().getHeight());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The receiver is removed first, so a broadcast cannot restart the banner while it is
		// being torn down.
		unregisterScreenReceiver();
		stop();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// VISIBLE registers the receiver, then starts; INVISIBLE and GONE both stop.
		if (visibility == View.VISIBLE) {
			registerScreenReceiver();
			start();
		} else {
			unregisterScreenReceiver();
			stop();
		}
	}
}
