/*
 * Checks the two ad branches of the settings screen, switched by the static
 * AdHelper.adstirEnabled. With it set, each ad container gets a BannerView whose child WebView
 * loads HTML carrying the app id, ad spot and a 60-second interval. A link in that WebView is
 * taken over and reopened as an ACTION_VIEW intent in a new task. With it cleared, the containers
 * hold Play Services AdViews instead. The tests open settings from the launcher, drain the
 * tutorial it starts, then mark the window visible, and @After undoes both the flag and the
 * visibility.
 */
package jp.obtenor.app.cocoppa_pot.ad;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalnetix.view.BannerView;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.setting.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the ad SDK's banner (or the other network's) in the settings screen; a click opens the ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

    /**
     * Set by openSettings and used by the visibility and web view helpers, so openSettings must
     * run first in each test.
     */
    private SettingActivity settings;

    /** Restores the network choice; the hidden banners stop their refresh threads. */
    @After
    public void restore() {
        // The flag is static and outlives the test, so a test that clears it would otherwise
        // change the branch every later test sees.
        AdHelper.adstirEnabled = true;
        appVisible(false);
    }

    @Test
    public void settingsShowBannersWithTheirHtmlAndAClickOpensTheAd() throws Exception {
        openSettings();
        WebView header = loadedWebView(R.id.layout_ad_header);
        String html = shadowOf(header).getLastLoadDataWithBaseURL().data;
        // The data passed to loadDataWithBaseURL must name the app id and the spot resource for
        // this slot; failures print the whole HTML.
        assertTrue(html, html.contains("\"app_id\":\"" + settings.getString(R.string.adstir_media) + "\""));
        assertTrue(html, html.contains("\"ad_spot\":" + settings.getResources().getInteger(R.integer.adstir_setting_header) + ","));
        assertTrue(html, html.contains("\"interval\":60"));
        // Header is a 320 by 50 banner and footer a 300 by 250 rectangle, the same pairing the
        // other branch uses as BANNER and MEDIUM_RECTANGLE.
        assertEquals(320, header.getLayoutParams().width);
        assertEquals(50, header.getLayoutParams().height);
        WebView footer = loadedWebView(R.id.layout_ad_footer);
        html = shadowOf(footer).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("\"ad_spot\":" + settings.getResources().getInteger(R.integer.adstir_setting_footer) + ","));
        assertEquals(300, footer.getLayoutParams().width);
        assertEquals(250, footer.getLayoutParams().height);

        String link = "http://ad.example/landing?id=1";
        // True means the client consumed the link instead of letting the WebView navigate to it.
        assertTrue(shadowOf(header).getWebViewClient().shouldOverrideUrlLoading(header, link));
        Intent[] started = new Intent[1];
        // The intent is kept from inside the condition because getNextStartedActivity removes it
        // from the queue, so a second call would not see it again.
        AppDriver.await("the ad link was not opened", 5000,
                () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        Intent opened = started[0];
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(link), opened.getData());
        assertEquals("text/html", opened.getType());
        // NEW_TASK is tested with a mask since other flags may also be set.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void otherNetworkBranchAddsPlayServicesAdViews() {
        // Cleared before opening settings so the screen builds AdViews; restore sets it back.
        AdHelper.adstirEnabled = false;
        openSettings();
        AdView header = (AdView) ((ViewGroup) settings.findViewById(R.id.layout_ad_header)).getChildAt(0);
        AdView footer = (AdView) ((ViewGroup) settings.findViewById(R.id.layout_ad_footer)).getChildAt(0);
        assertEquals(settings.getString(R.string.admob_setting_header), header.getAdUnitId());
        assertEquals(AdSize.BANNER, header.getAdSize());
        assertEquals(settings.getString(R.string.admob_setting_footer), footer.getAdUnitId());
        assertEquals(AdSize.MEDIUM_RECTANGLE, footer.getAdSize());
    }

    /** From the launcher (first run: the tutorial it starts is left aside). */
    private void openSettings() {
        AppDriver.open(AppDriver.launcherIntent());
        settings = AppDriver.follow();
        // On a first run settings also starts the tutorial; draining the queue leaves the ad link
        // as the only activity the first test later reads.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the tutorial
        }
        // The window manager reports the window on screen (Robolectric leaves that out).
        appVisible(true);
    }

    private void appVisible(boolean visible) {
        ((ViewRootImpl) settings.getWindow().getDecorView().getParent()).dispatchAppVisibility(visible);
        idle();
    }

    /** The banner's web view once the ad id lookup (a thread) has let it load its HTML. */
    private WebView loadedWebView(int container) throws InterruptedException {
        BannerView banner = (BannerView) ((ViewGroup) settings.findViewById(container)).getChildAt(0);
        // Both parts are needed: the banner adds its WebView only after the ad id lookup, and the
        // WebView has data only once it has loaded.
        AppDriver.await("the banner loaded no HTML", 5000, () -> banner.getChildAt(0) != null
                && shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL() != null);
        return (WebView) banner.getChildAt(0);
    }
}
