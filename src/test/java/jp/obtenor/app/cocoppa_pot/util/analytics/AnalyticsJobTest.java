/*
 * Opens the app from its launcher intent, follows it to the settings screen and checks two things
 * about analytics. The tracker's screen-name field must hold the settings view name, and tapping
 * the install button must be reported. Hits are never sent in dry-run mode; they show up only as
 * log lines under the tag "GAv4", which hits() gathers from Robolectric's ShadowLog. sent() then
 * looks for one line holding both the content and the hit type. The final check is retried through
 * AppDriver.await, since the logged hits may appear only after the click returns.
 */
package jp.obtenor.app.cocoppa_pot.util.analytics;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.setting.SettingActivity;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 16: the settings screen's view and its install button's event reach the tracker. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobTest {

    @Test
    public void screenViewAndEventReachTheTracker() throws Exception {
        // The test application is expected to be an AnalyticsApp, which exposes the tracker.
        AnalyticsApp app = (AnalyticsApp) AppDriver.app();
        // The tracker logs each hit it would send instead of queueing it for the analytics service.
        GoogleAnalytics.getInstance(app).setDryRun(true);
        AppDriver.open(AppDriver.launcherIntent());
        SettingActivity settings = AppDriver.follow();
        String screen = ResourceUtils.getString(app, R.string.viewname_setting);
        // "&cd" is the tracker's screen-name parameter, set when the screen is reported.
        assertEquals(screen, app.getTracker().get("&cd"));

        settings.findViewById(R.id.cocoppa_wakeup).performClick();
        // The expected text assumes the logged hit lists action, category and label in this order,
        // comma-separated.
        String event = "ea=" + ResourceUtils.getString(app, R.string.action_install_cocoppa)
                + ", ec=" + ResourceUtils.getString(app, R.string.category_app_install)
                + ", el=" + ResourceUtils.getString(app, R.string.label_install_cocoppa_setting);
        AppDriver.await("the screen view and the event did not reach the tracker", 5000,
                () -> sent("cd=" + screen, "t=screenview") && sent(event, "t=event"));
    }

    private static boolean sent(String content, String type) {
        for (String hit : hits()) {
            // A hit counts only when the same line holds both the content and the type, so a
            // screen view can't satisfy the event check.
            if (hit.contains(content) && hit.contains(type)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // Keeps only the dry-run hit lines and drops the tracker's other log output under the
            // same tag.
            if (item.msg.startsWith("Dry run enabled. Would have sent hit")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }
}
