/*
 * Drives a first launch end to end under Robolectric, reading each hand-off from the application's
 * queues of started activities and services. The launcher activity finishes at once and hands off
 * to the settings screen. Settings starts nothing until the tutorial has been finished. Once it
 * has, the next pause and resume of settings starts the layer service and closes settings. The
 * created service then shows a window holding its floating button and posts notification 1.
 */
package jp.obtenor.app.cocoppa_pot;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static jp.obtenor.app.cocoppa_pot.AppDriver.launcherIntent;
import static jp.obtenor.app.cocoppa_pot.AppDriver.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import jp.obtenor.app.cocoppa_pot.service.LayerService;
import jp.obtenor.app.cocoppa_pot.setting.SettingActivity;
import jp.obtenor.app.cocoppa_pot.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2: the start, the tutorial on the first run, the service with button and notification. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void firstRunWalksTutorialThenStartsServiceAndClosesSettings() {
        StartActivity start = open(launcherIntent());
        assertTrue(start.isFinishing());
        Intent toSettings = shadowOf(app()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, toSettings).setup();
        idle();
        // Settings has been set up and the main looper idled, so an empty service queue here means
        // settings waits for the tutorial rather than being slow.
        assertNull("no service before the tutorial is read", shadowOf(app()).getNextStartedService());

        TutorialActivity tutorial = AppDriver.follow();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        View skip = tutorial.findViewById(R.id.tutorial_skip);
        View finish = tutorial.findViewById(R.id.tutorial_button);
        assertEquals(View.INVISIBLE, finish.getVisibility());
        // The pager has four pages (indices 0 to 3), so skip is expected to land on index 3, the
        // only page where finish shows and skip hides.
        skip.performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertEquals(View.INVISIBLE, skip.getVisibility());
        finish.performClick();
        assertTrue(tutorial.isFinishing());

        // Only the pause and resume after the tutorial closes lets settings start the service;
        // without it the service queue would still be empty.
        settings.pause().resume();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(LayerService.class.getName(), service.getComponent().getClassName());
        assertTrue(settings.get().isFinishing());

        LayerService layer = Robolectric.buildService(LayerService.class, service).create().get();
        idle();
        View button = AppDriver.windowWith(layer, R.id.image);
        assertEquals(View.VISIBLE, button.getVisibility());
        NotificationManager notifications = (NotificationManager) app().getSystemService(NOTIFICATION);
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    /**
     * Kept as a constant so the notification manager lookup reads as one line.
     */
    private static final String NOTIFICATION = android.content.Context.NOTIFICATION_SERVICE;
}
