/*
 * Exercises the floating button and the board through LayerService. Static helpers, which
 * ServiceRulesTest also imports, dispatch touches with explicit times. They also read the button's
 * window layout params and animation alpha, open the board by a tap, send the notification's
 * content intent and return the next started activity. The first test drags the button and checks
 * clamping. It toggles the board with the notification and checks that the settings seek bars set
 * the button's width and alpha, also in a newly created service. The second test taps the two
 * built-in icons, the search field, the settings and add buttons, and finally the background that
 * closes the board.
 */
package jp.obtenor.app.cocoppa_pot.service;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static jp.obtenor.app.cocoppa_pot.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.widget.SeekBar;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.StartActivity;
import jp.obtenor.app.cocoppa_pot.select.ApplicationListActivity;
import jp.obtenor.app.cocoppa_pot.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 3 and 4: the floating button and the board. */
@RunWith(RobolectricTestRunner.class)
public class ButtonAndBoardJobTest {

    /**
     * Down time shared by a gesture's events. It is static because ServiceRulesTest calls the same
     * touch helper.
     */
    static long down;

    /**
     * Returns whether the view consumed the event, which the first test asserts for the final up.
     */
    static boolean touch(View v, int action, int x, int y, long t) {
        if (action == MotionEvent.ACTION_DOWN) {
            down = t;
        }
        return v.dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, y, 0));
    }

    static WindowManager.LayoutParams params(LayerService s) {
        return (WindowManager.LayoutParams) s.floatingButton.getLayoutParams();
    }

    static float alpha(LayerService s) {
        Transformation t = new Transformation();
        // Reads the alpha of the animation set on the button image at time 0. The image must have
        // an animation set, or getAnimation returns null.
        s.floatingButton.findViewById(R.id.image).getAnimation().getTransformation(0, t);
        return t.getAlpha();
    }

    /** Taps the button and returns the board's grid window. */
    static View board(LayerService s) {
        s.floatingButton.findViewById(R.id.image).performClick();
        idle();
        return windowWith(s, R.id.gridView);
    }

    static void notificationTap(LayerService s) throws Exception {
        NotificationManager nm = (NotificationManager) s.getSystemService(NOTIFICATION_SERVICE);
        // Sends notification 1's content intent, the same path a user's tap on the notification
        // takes.
        shadowOf(nm).getNotification(1).contentIntent.send();
        idle();
    }

    static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static final String NOTIFICATION_SERVICE = android.content.Context.NOTIFICATION_SERVICE;

    @Test
    public void buttonDragsOpensBoardHidesByNotificationAndFollowsSeekBars() throws Exception {
        LayerService s = startService();
        View image = s.floatingButton.findViewById(R.id.image);
        int left = image.getLeft();
        int top = image.getTop();
        touch(image, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // A move of 30 and 40 from the down point shifts the window's x and y by the same amounts
        // from the image's starting left and top.
        touch(image, MotionEvent.ACTION_MOVE, 130, 140, 50);
        assertEquals(left + 30, params(s).x);
        assertEquals(top + 40, params(s).y);
        // A far move clamps x to half the screen width less half the button. For example, a 480 px
        // wide screen and a 60 px button give 240 − 30 = 210; the window's coordinates are
        // measured from the screen's centre.
        touch(image, MotionEvent.ACTION_MOVE, 9000, 9000, 90);
        assertEquals(s.getResources().getDisplayMetrics().widthPixels / 2 - LayerService.mButtonSize / 2,
                params(s).x);
        // The up after a drag is consumed, and the board does not open until the explicit tap
        // below.
        assertTrue("a drag is no tap", touch(image, MotionEvent.ACTION_UP, 9000, 9000, 120));

        View grid = board(s);
        View panel = windowWith(s, R.id.windowView);
        assertEquals(VISIBLE, panel.getVisibility());
        // While the board is open, the floating button is hidden.
        assertEquals(INVISIBLE, s.floatingButton.getVisibility());
        // The first notification tap hides both board windows, and the second shows them again.
        notificationTap(s);
        assertEquals(INVISIBLE, panel.getVisibility());
        assertEquals(INVISIBLE, grid.getVisibility());
        notificationTap(s);
        assertEquals(VISIBLE, panel.getVisibility());
        assertEquals(VISIBLE, grid.getVisibility());

        open(launcherIntent());
        SettingActivity settings = follow();
        SeekBar size = settings.findViewById(R.id.button_size_seekbar);
        SeekBar clear = settings.findViewById(R.id.button_clear_seekbar);
        for (SeekBar bar : new SeekBar[] {size, clear}) {
            // A touch near the left end of each bar moves its progress. The two not-equal checks
            // then prove that each bar changed.
            touch(bar, MotionEvent.ACTION_DOWN, 1, 5, 0);
            touch(bar, MotionEvent.ACTION_UP, 1, 5, 10);
        }
        idle();
        assertNotEquals(10, size.getProgress());
        assertNotEquals(90, clear.getProgress());
        // Width is (progress + 10) × 3 and alpha is (progress + 10) × 0.01 + 0.1; for example,
        // progress 0 gives 30 px and 0.2. At this test's default density no scale factor shows,
        // while ServiceRulesTest checks hdpi.
        int px = (size.getProgress() + 10) * 3;
        float a = (clear.getProgress() + 10) * 0.01f + 0.1f;
        assertEquals(px, params(s).width);
        assertEquals(a, alpha(s), 1e-4);

        // A service created anew must read the stored values back, which shows that the seek bars
        // wrote them.
        LayerService again = Robolectric.buildService(LayerService.class).create().get();
        idle();
        assertEquals(px, params(again).width);
        assertEquals(a, alpha(again), 1e-4);
    }

    @Test
    public void boardLaunchesOrOpensStoreSearchesOpensScreensAndCloses() throws Exception {
        LayerService s = startService();
        ViewGroup cells = (ViewGroup) ((ViewGroup) board(s).findViewById(R.id.gridView)).getChildAt(0);
        // A fresh board holds only the two built-in icons, checked by the drawable resources they
        // were created from.
        assertEquals(2, cells.getChildCount());
        int[] ads = {R.drawable.icon_cocoppa, R.drawable.cocoppaplay};
        for (int i = 0; i < 2; i++) {
            View icon = ((ViewGroup) cells.getChildAt(i)).getChildAt(0);
            assertEquals(ads[i], shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId());
        }
        // With the partner app not installed, a tap opens its store page by package name.
        touch(cells.getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5, 0);
        touch(cells.getChildAt(0), MotionEvent.ACTION_UP, 5, 5, 50);
        assertEquals("market://details?id=" + app().getString(R.string.cocoppa_package),
                started().getDataString());
        // Tapping shows the window with the title view, and the system-dialog close broadcast
        // hides it again.
        View wait = windowWith(s, R.id.title);
        assertEquals(VISIBLE, wait.getVisibility());
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle();
        assertEquals(INVISIBLE, wait.getVisibility());

        String play = app().getString(R.string.cocoppa_play_package);
        ComponentName main = new ComponentName(play, play + ".Home");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Registering a launcher activity for the play package makes the second icon start that
        // activity instead of a store page.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        View cell = ((ViewGroup) ((ViewGroup) board(s).findViewById(R.id.gridView)).getChildAt(0)).getChildAt(1);
        touch(cell, MotionEvent.ACTION_DOWN, 5, 5, 0);
        touch(cell, MotionEvent.ACTION_UP, 5, 5, 50);
        assertEquals(main, started().getComponent());

        board(s).findViewById(R.id.windowSearchEdit).performClick();
        Intent search = started();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertTrue(search.getDataString().startsWith("http"));

        Class<?>[] next = {SettingActivity.class, ApplicationListActivity.class};
        int[] buttons = {R.id.button_setting, R.id.button_add};
        // Both buttons go through StartActivity, with next_activity_num 0 for settings and 1 for
        // the app list. Opening that intent must then start the matching screen.
        for (int i = 0; i < 2; i++) {
            board(s).findViewById(buttons[i]).performClick();
            Intent start = started();
            assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
            assertEquals(i, start.getIntExtra("next_activity_num", -1));
            open(start);
            assertEquals(next[i].getName(), started().getComponent().getClassName());
        }

        View grid = board(s);
        // Tapping the background closes the board: the button shows again and the grid window is
        // removed.
        grid.findViewById(R.id.baseView).performClick();
        assertEquals(VISIBLE, s.floatingButton.getVisibility());
        assertFalse(windows(s).contains(grid));
    }
}
