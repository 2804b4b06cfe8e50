/*
 * Follows the "add app" path from the settings screen into the app list and through its dialogs.
 * Choosing the partner-image entry offline shows the "network" dialog. Online but without the
 * partner app, it shows the "install" dialog, whose confirm opens the store page, or the Play web
 * page when no store can handle the link. A review counter in the "review" preferences, set to 10,
 * makes the next add start ReviewDialogActivity. Its answers set the counter to -1 or 0, and only
 * the positive answer opens the store. The helpers install one other app so the list has a row to
 * tap and its menu to answer.
 */
package jp.obtenor.app.cocoppa_pot.dialog;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.dialog.install.InstallDialog;
import jp.obtenor.app.cocoppa_pot.dialog.network.NetworkDialogFragment;
import jp.obtenor.app.cocoppa_pot.dialog.review.ReviewDialogActivity;
import jp.obtenor.app.cocoppa_pot.select.ApplicationListActivity;
import jp.obtenor.app.cocoppa_pot.select.ItemApplicationList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 (network error and install prompts) and 14 (the review prompt and its answers). */
@RunWith(RobolectricTestRunner.class)
public class DialogJobTest {

    /** Launcher, settings, its "add app" row: the app list, with one other app installed. */
    private static ApplicationListActivity appListFromSettings() {
        // The list needs a second app so there is a "Memo Pad" row to tap.
        AppDriver.installApp("jp.example.memo", "Memo Pad", 1);
        // Marking the tutorial done keeps the launcher run from queueing it ahead of the settings
        // screen and list.
        AppDriver.tutorialDone();
        AppDriver.open(AppDriver.launcherIntent());
        AppDriver.follow().findViewById(R.id.setting_add_app).performClick();
        return AppDriver.follow();
    }

    /** Taps the other app's row, then the menu entry at this position. */
    private static void addMemo(ApplicationListActivity list, int choice) {
        ListView rows = list.findViewById(R.id.application_list);
        // The loop has no break, so it clicks every row titled "Memo Pad"; with one such app
        // installed that is a single click.
        for (int i = 0; i < rows.getCount(); i++) {
            if ("Memo Pad".equals(((ItemApplicationList) rows.getItemAtPosition(i)).mTitle)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        idle();
        // The row click opens an alert dialog whose list is the add menu; choice is the entry
        // position in it.
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        menu.performItemClick(menu.getChildAt(choice), choice, choice);
        idle();
    }

    @Test
    public void partnerImageChoiceWithoutNetworkOrPartnerShowsErrorThenInstallPrompt() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after the offline part.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        ApplicationListActivity list = appListFromSettings();
        addMemo(list, 0);
        DialogFragment error = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("network");
        assertTrue(error instanceof NetworkDialogFragment);
        // The positive button only closes the dialog; the list stays open for the next attempt.
        error.getDialog().findViewById(R.id.positive_button).performClick();
        idle();
        assertNull(list.getSupportFragmentManager().findFragmentByTag("network"));
        assertFalse(list.isFinishing());

        shadowOf(manager).setActiveNetworkInfo(connected);
        // Now online, the same choice fails on the missing carrier partner app and shows the
        // install prompt instead.
        addMemo(list, 0);
        DialogFragment install = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("install");
        assertTrue(install instanceof InstallDialog);
        install.getDialog().findViewById(R.id.positive_button).performClick();
        idle();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=" + app().getString(R.string.carrier_partner_package),
                store.getDataString());
        assertNull(list.getSupportFragmentManager().findFragmentByTag("install"));

        // With no store app to handle the market link, the confirm falls back to the https Play
        // page.
        AppDriver.browserButNoStore();
        addMemo(list, 0);
        install = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("install");
        install.getDialog().findViewById(R.id.positive_button).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getString(R.string.carrier_partner_package),
                shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void tenthOpeningMakesTheNextAddShowReviewPromptWhoseAnswersSetTheCounter() {
        SharedPreferences review = app().getSharedPreferences("review", Context.MODE_PRIVATE);
        review.edit().putInt("count", 10).commit();
        addMemo(appListFromSettings(), 1);
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        assertEquals(ReviewDialogActivity.class.getName(), prompt.getComponent().getClassName());

        // Each row is a button and the counter it must leave: both answer buttons set -1, cancel
        // sets 0.
        int[][] answers = {{R.id.positive_button, -1}, {R.id.negative_button, -1}, {R.id.cancel_button, 0}};
        for (int[] answer : answers) {
            // Reset before each answer so every row starts from the same count.
            review.edit().putInt("count", 10).commit();
            ReviewDialogActivity host = AppDriver.open(prompt);
            ShadowDialog.getLatestDialog().findViewById(answer[0]).performClick();
            idle();
            // The default 99 is none of the expected values, so a missing key fails the check.
            assertEquals(answer[1], review.getInt("count", 99));
            assertTrue(host.isFinishing());
            Intent store = shadowOf(app()).getNextStartedActivity();
            if (answer[0] == R.id.positive_button) {
                assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
            } else {
                // Only the positive answer opens the store; the others leave the queue empty.
                assertNull(store);
            }
        }

        AppDriver.browserButNoStore();
        AppDriver.open(prompt);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(),
                shadowOf(app()).getNextStartedActivity().getDataString());
    }
}
