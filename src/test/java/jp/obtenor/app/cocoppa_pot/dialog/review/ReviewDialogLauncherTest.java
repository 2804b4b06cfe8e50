/*
 * Checks that the review launcher, given a stored count of 9 and then -1 in the "review"
 * preferences, starts no activity and shows only the setup toast. Both counts run in one loop, and
 * each pass writes its own count before launching.
 */
package jp.obtenor.app.cocoppa_pot.dialog.review;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import jp.obtenor.app.cocoppa_pot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The review prompt's threshold: below ten, and after an answer that wrote -1, only the toast. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDialogLauncherTest {

    @Test
    public void belowTenOrAfterRateOrNeverOnlyTheToastShows() {
        // 9 is one below the threshold of ten. -1 is the value left after the prompt was answered,
        // as ServiceRulesTest also shows.
        for (int count : new int[] {9, -1}) {
            // Without this reset, a pass that showed no toast could still pass on the previous
            // pass's toast.
            ShadowToast.reset();
            app().getSharedPreferences("review", Context.MODE_PRIVATE).edit().putInt("count", count).commit();
            ReviewDialogLauncher.launchReviewDialog(app(), null);
            assertNull(shadowOf(app()).getNextStartedActivity());
            assertEquals(app().getString(R.string.dialog_message_setup), ShadowToast.getTextOfLatestToast());
        }
    }
}
