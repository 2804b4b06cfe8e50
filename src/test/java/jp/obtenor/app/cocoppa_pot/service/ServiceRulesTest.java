/*
 * Checks the rules under the floating button and the board, reusing ButtonAndBoardJobTest's
 * helpers. Drags clamp to half the screen less half the button on each side, and only a short,
 * near touch opens the board. Stored seek-bar values set the button's size and alpha at hdpi.
 * Closing the board raises the review count to 10 but leaves -1 alone. Each notification tap flips
 * the isVisible flag of the next intent. Destroying the service takes its windows and receivers
 * with it.
 */
package jp.obtenor.app.cocoppa_pot.service;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static jp.obtenor.app.cocoppa_pot.AppDriver.*;
import static jp.obtenor.app.cocoppa_pot.service.ButtonAndBoardJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Collections;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules under jobs 3 and 4: drag clamping, tap against drag, formulas, notification flag, review count. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @Test
    public void dragClampsToScreenAndOnlyShortNearTouchIsATap() {
        LayerService s = startService();
        View image = s.floatingButton.findViewById(R.id.image);
        DisplayMetrics m = s.getResources().getDisplayMetrics();
        int half = LayerService.mButtonSize / 2;
        touch(image, ACTION_DOWN, 0, 0, 0);
        touch(image, ACTION_MOVE, -9000, -9000, 10);
        // Coordinates are measured from the screen's centre, so the far top-left clamp is minus
        // half the screen plus half the button.
        assertEquals(-m.widthPixels / 2 + half, params(s).x);
        assertEquals(-m.heightPixels / 2 + half, params(s).y);
        touch(image, ACTION_MOVE, 9000, 9000, 20);
        assertEquals(m.heightPixels / 2 - half, params(s).y);
        touch(image, ACTION_UP, 9000, 9000, 30);
        idle();
        assertEquals("far is a drag", VISIBLE, s.floatingButton.getVisibility());
        // A still press lasting 201 ms is too long to count as a tap.
        touch(image, ACTION_DOWN, 0, 0, 1000);
        touch(image, ACTION_UP, 0, 0, 1201);
        idle();
        assertEquals("long is no tap", VISIBLE, s.floatingButton.getVisibility());
        touch(image, ACTION_DOWN, 0, 0, 2000);
        // The offset of 60 and 80 is exactly 100 px diagonally, over 200 ms, and this still counts
        // as a tap that opens the board.
        touch(image, ACTION_UP, 60, 80, 2200);
        idle();
        assertEquals("100 px in 200 ms is a tap", INVISIBLE, s.floatingButton.getVisibility());
        windowWith(s, R.id.gridView);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void storedSeekBarValuesGiveSizeAndAlphaAndOpeningsCountToTen() {
        new SharedPreferencesManager(app(), "button_size_seekbar").writeData("5");
        new SharedPreferencesManager(app(), "button_clear_seekbar").writeData("40");
        SharedPreferences review = app().getSharedPreferences("review", 0);
        review.edit().putInt("count", 9).commit();
        LayerService s = startService();
        // (5 + 10) × 3 = 45 dp, and at the hdpi scale of 1.5 that is 67.5; adding 0.5 before
        // truncation gives 68.
        assertEquals(68, LayerService.mButtonSize); // (5 + 10) * 3 * 1.5 + 0.5
        assertEquals(68, params(s).width);
        // (40 + 10) × 0.01 + 0.1 = 0.6.
        assertEquals(0.6f, alpha(s), 1e-4);
        // Starting from 9, the first close makes 10 and the second stays at 10. A written -1 is
        // left as -1.
        for (int count : new int[] {10, 10, -1}) {
            if (count < 0) {
                review.edit().putInt("count", count).commit();
            }
            board(s).findViewById(R.id.baseView).performClick();
            assertEquals(count, review.getInt("count", 0));
        }
    }

    @Test
    public void notificationTapFlipsItsFlagAndShowsOnlyTheButtonWhenBoardClosed() throws Exception {
        LayerService s = startService();
        NotificationManager nm = (NotificationManager) app().getSystemService(NOTIFICATION_SERVICE);
        View panel = windowWith(s, R.id.windowView);
        for (boolean visible : new boolean[] {false, true, false}) {
            PendingIntent tap = shadowOf(nm).getNotification(1).contentIntent;
            // Defaulting to the opposite value makes a missing extra fail. The flag runs false,
            // true, false, and the panel stays hidden throughout.
            assertEquals(visible, shadowOf(tap).getSavedIntent().getBooleanExtra("isVisible", !visible));
            tap.send();
            idle();
            assertEquals(visible ? VISIBLE : INVISIBLE, s.floatingButton.getVisibility());
            assertEquals(INVISIBLE, panel.getVisibility());
        }
    }

    @Test
    public void destroyedServiceTakesItsWindowsAndReceiversAlong() {
        LayerService s = startService();
        s.floatingButton.findViewById(R.id.image).performClick();
        idle();
        s.onDestroy();
        idle();
        for (View window : windows(s)) {
            // After onDestroy, only the activities' DecorView windows may remain.
            assertEquals("only the activities' windows stay", "DecorView", window.getClass().getSimpleName());
        }
        for (String action : new String[] {"MAKEUP_ACTION", "CLEAR_ACTION", "SIZE_ACTION",
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "POT_NOTIFICATION_ACTION"}) {
            // None of the five actions may still reach a receiver.
            assertEquals(action, Collections.emptyList(), shadowOf(app()).getReceiversForIntent(new Intent(action)));
        }
    }

    private static final String NOTIFICATION_SERVICE = android.content.Context.NOTIFICATION_SERVICE;
}
