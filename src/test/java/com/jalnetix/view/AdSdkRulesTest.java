/*
 * Checks the banner SDK from outside: the HTML a BannerView loads for its refresh interval, the
 * commands its web view takes through JavaScript alerts, and the tracking link built by
 * ActionTracker. Each test gets a fresh host activity. show() puts banners in its window and
 * reports it visible. loaded() waits for the web view's HTML, which appears only after a
 * background thread. alert() feeds one command to the chrome client, and hide() reports the window
 * hidden after every test.
 */
package com.jalnetix.view;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewRootImpl;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ads.core.ActionTracker;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The ad SDK's rules: refresh interval and HTML, the script commands, the tracking link. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkRulesTest {

    /**
     * Base URL the HTML is loaded against; the alerts also name it as their page.
     */
    private static final String BASE = "https://android.sdk.bannerco.example/";

    /** The script commands it takes, and inline video with its hardware layer. */
    private static final String FUNCTIONS = new JSONArray(Arrays.asList(MraidWebView.SUPPORTED_FUNCTIONS))
            .put("inlineVideo").toString();

    /**
     * JUnit builds a new instance for each test, so each test gets its own activity.
     */
    private final Activity host = Robolectric.setupActivity(Activity.class);

    /** Hidden, the banners stop their refresh threads. */
    @After
    public void hide() {
        ((ViewRootImpl) host.getWindow().getDecorView().getParent()).dispatchAppVisibility(false);
        // Lets the main looper process the visibility change.
        AppDriver.idle();
    }

    @Test
    public void refreshIntervalRuleAndTheHtmlItGoesInto() throws Exception {
        // Paired by index: -1 and 10 both come out as 30, 45 stays 45, and 0 leaves the interval
        // key out altogether.
        long[] asked = {-1, 10, 45, 0};
        String[] expected = {"\"interval\":30,", "\"interval\":30,", "\"interval\":45,", null};
        LinearLayout column = new LinearLayout(host);
        for (long interval : asked) {
            column.addView(new BannerView(host, "M 1", 7, BannerView.AdSize.SIZE_BANNER, interval));
        }
        show(column);
        for (int i = 0; i < asked.length; i++) {
            String html = loaded(column.getChildAt(i)).getLastLoadDataWithBaseURL().data;
            // Where a snippet is expected the HTML must contain it; where null, it must contain no
            // interval key at all. The HTML itself is the failure message.
            assertEquals(html, expected[i] != null, html.contains(expected[i] != null ? expected[i] : "\"interval\""));
        }
        // The 45-second banner is the one checked in detail.
        ShadowWebView.LoadDataWithBaseURL load = loaded(column.getChildAt(2)).getLastLoadDataWithBaseURL();
        assertEquals(BASE, load.baseUrl);
        String html = load.data;
        assertTrue(html.startsWith("<!DOCTYPE HTML>"));
        assertTrue(html.contains("<script type=\"text/javascript\" src=\"" + MraidWebView.getMraidUrl() + "\"></script>"));
        assertTrue(html.endsWith("src=\"https://js.bannerco.example/js/bannerco.js?20120726\"></script></body>\n</html>"));
        // The vars JSON is sliced from the end of the assignment to the first ;</script> after it.
        int start = html.indexOf("var adstir_vars = ") + "var adstir_vars = ".length();
        JSONObject vars = new JSONObject(html.substring(start, html.indexOf(";</script>", start)));
        assertEquals("3.0", vars.getString("ver"));
        assertEquals("webview", vars.getString("platform"));
        assertEquals(host.getPackageName(), vars.getString("origin"));
        assertEquals("M 1", vars.getString("app_id"));
        assertEquals(7, vars.getInt("ad_spot"));
        assertEquals("inline", vars.getString("mraid_type"));
        assertFalse("no ad id here", vars.has("uid"));
        assertFalse(vars.has("reload_parameter"));
        // Same entries in the same order, with inlineVideo last.
        assertEquals(FUNCTIONS, vars.getJSONArray("supported_functions").toString());
        assertEquals(Build.MODEL, vars.getJSONObject("attr").getString("model"));
    }

    @Test
    public void scriptCommandsReachTheWebView() throws Exception {
        // Interval 0: the banner loads once and is never refreshed.
        BannerView banner = new BannerView(host, "M1", 7, BannerView.AdSize.SIZE_BANNER, 0);
        show(banner);
        loaded(banner);
        MraidWebView web = (MraidWebView) banner.getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        StringBuilder heard = new StringBuilder();
        // Records callbacks in the order they fire, each followed by a space.
        banner.listener = new BannerView.BannerListener() {
            @Override public void onAdReady(BannerView b) { heard.append("ready "); }
            @Override public void onAdFailed(BannerView b) { heard.append("failed "); }
            @Override public void onAdClosed(BannerView b) { heard.append("closed "); }
        };

        // The fetch runs on a daemon thread, so a hung request cannot keep the JVM alive; get()
        // fails the test with a TimeoutException after 5 seconds.
        FutureTask<WebResourceResponse> script = new FutureTask<>(() -> client.shouldInterceptRequest(web, BASE + "mraid.js"));
        Thread fetch = new Thread(script);
        fetch.setDaemon(true);
        fetch.start();
        assertNull("an unreachable script server leaves the script to the web view", script.get(5, TimeUnit.SECONDS));

        // init both fires onAdReady and queues a ready command; peek() reads that command without
        // removing it.
        alert(chrome, web, "init", "[]");
        assertEquals("ready ", heard.toString());
        String ready = web.pendingCommands.peek();
        assertTrue(ready, ready.startsWith("ready({sdk:\"20613\",type:\"inline1\",customCloseButton:false,"
                + "defaultWidth:320,defaultHeight:50,deviceWidth:320,"));
        assertTrue(ready, ready.endsWith(",supportFunctions:" + FUNCTIONS + "})"));
        // The page finishing flushes the queue, and the viewable call is the last URL loaded.
        client.onPageFinished(web, BASE);
        assertTrue("sent once the page is loaded", web.pendingCommands.isEmpty());
        assertEquals("javascript:window.adstir_mraid_connector.setViewable(true);", shadowOf(web).getLastLoadedUrl());

        // A tel: link is taken over and opens the dialler.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // After useMraid, plain web links are left to the web view.
        alert(chrome, web, "useMraid", "[]");
        assertFalse("the ad's script handles its links", client.shouldOverrideUrlLoading(web, "http://ad.example/"));

        // Sizes arrive as strings and end up as the web view's layout width and height.
        alert(chrome, web, "resize", "[\"300\",\"250\"]");
        assertEquals(300, web.getLayoutParams().width);
        assertEquals(250, web.getLayoutParams().height);

        // The new HTML carries the parameter, and the height returns to the banner's 50.
        alert(chrome, web, "reload", "[\"again\"]");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("\"reload_parameter\":\"again\""));
        assertEquals("back to its own size", 50, web.getLayoutParams().height);

        // An adapter class that cannot be found falls back to the given HTML, loaded with a null
        // base URL.
        alert(chrome, web, "awakeNative",
                "[\"http://ad.example/fail\",{\"class\":\"NoSuchAdapter\",\"params\":{\"k\":\"v\"},\"fallback\":\"<p>fb</p>\"}]");
        ShadowWebView.LoadDataWithBaseURL fallback = shadowOf(web).getLastLoadDataWithBaseURL();
        assertNull(fallback.baseUrl);
        assertTrue(fallback.data, fallback.data.endsWith("</script><p>fb</p></body></html>"));

        heard.setLength(0);
        // Closing blanks the page, reports closed, and starts no activity.
        alert(chrome, web, "closeWebView", "[]");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        assertEquals("closed ", heard.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void trackingLinkAtMostWeeklyAndNeverOver2048Characters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://ad.example/landing?a=1";
        String tracked = ActionTracker.buildTrackingUrl(context, url, "M 1", 7, "0a1b");
        assertTrue(tracked, tracked.startsWith("https://tr.ad-stir.com/rd?uid_type=google&uid=0a1b&app_id=M+1&spot_no=7&cb="));
        assertTrue(tracked, tracked.endsWith("&r=" + URLEncoder.encode(url, "UTF-8")));
        // A second call within the week returns the URL untouched.
        assertEquals("once a week", url, ActionTracker.buildTrackingUrl(context, url, "M 1", 7, "0a1b"));

        // Sets the last track 8 days back: 8L * 24 * 60 * 60 * 1000 = 691,200,000 ms, more than a
        // week. The L keeps the product in long.
        context.getSharedPreferences("adstir_timestamp_last_track", 0).edit()
                .putLong("timestamp", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
        StringBuilder longUrl = new StringBuilder("http://ad.example/");
        // 18 characters plus 387 appends of 5 gives 1953. Encoded and prefixed, it would pass
        // 2048, so it comes back plain.
        while (longUrl.length() < 1950) {
            longUrl.append("path/");
        }
        String plain = longUrl.toString();
        assertEquals(plain, ActionTracker.buildTrackingUrl(context, plain, "M 1", 7, "0a1b"));
        // The capped call recorded no track, so this call is still tracked.
        assertNotEquals("a capped link leaves the week's tracking unused", url,
                ActionTracker.buildTrackingUrl(context, url, "M 1", 7, "0a1b"));
    }

    /** Shows the view in the host's window, reported visible as the window manager would. */
    private void show(View view) {
        // Replaces whatever the previous show() call put there.
        host.setContentView(view);
        ((ViewRootImpl) host.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        AppDriver.idle();
    }

    /**
     * Builds a command message: a prefix, then JSON naming the function and its parameters.
     * onJsAlert must return true, meaning it handled the message; the JsResult's listener does
     * nothing.
     */
    private static void alert(WebChromeClient chrome, MraidWebView web, String function, String parameters) {
        String message = "adstir://{\"function\":\"" + function + "\",\"parameters\":" + parameters + "}";
        assertTrue(chrome.onJsAlert(web, BASE, message, new JsResult(r -> { })));
    }

    /** The banner's web view once the ad id lookup (a thread) has let it load its HTML. */
    private static ShadowWebView loaded(View banner) throws InterruptedException {
        // Polls for up to 5000 ms of real time and needs both the web view child and its loaded
        // HTML.
        AppDriver.await("the banner loaded no HTML", 5000, () -> ((BannerView) banner).getChildAt(0) != null
                && shadowOf((MraidWebView) ((BannerView) banner).getChildAt(0)).getLastLoadDataWithBaseURL() != null);
        return shadowOf((MraidWebView) ((BannerView) banner).getChildAt(0));
    }
}
