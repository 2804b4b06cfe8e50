/*
 * Drives the settings screen, reached from the launcher once the tutorial is marked done, and
 * checks each row in turn. The web rows each open a WebViewActivity on a URL from resources, and
 * the tutorial row starts TutorialActivity. The two help rows each show a dialog under the
 * fragment tag "install", which must close before the next one. The partner button opens the store
 * until the partner package is installed, then launches it, and the version row shows the
 * package's versionName.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.WebViewActivity;
import jp.obtenor.app.cocoppa_pot.tutorial.TutorialActivity;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: help and partner pages, the tutorial again, the two help dialogs, the partner button, the version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRestJobTest {

    @Test
    public void settingsRowsOpenPagesTutorialDialogsPartnerAndShowVersion() throws Exception {
        AppDriver.tutorialDone();
        AppDriver.open(AppDriver.launcherIntent());
        SettingActivity settings = AppDriver.follow();
        // Empties the started-activity queue so that the getNextStartedActivity calls below return
        // only intents from the clicks in this test.
        shadowOf(app()).clearNextStartedActivities();

        // Each pair is {row view id, string resource of the URL that row's page must load}.
        int[][] pages = {{R.id.faq, R.string.help_url}, {R.id.what_up_cocoppa, R.string.cocoppa_url}};
        for (int[] page : pages) {
            settings.findViewById(page[0]).performClick();
            WebViewActivity web = AppDriver.follow();
            WebView view = web.findViewById(R.id.web_view);
            // Robolectric's shadow WebView keeps the last URL given to loadUrl, so this checks the
            // address itself and does not wait for page content.
            assertEquals(app().getString(page[1]), shadowOf(view).getLastLoadedUrl());
        }

        // Only the started intent's class is checked here; the tutorial activity is never created.
        settings.findViewById(R.id.how_to_cocoppa_pot).performClick();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Each row is {row id, title string, message string, drawable}; both dialogs are found
        // under the same fragment tag.
        int[][] helps = {
                {R.id.board_qa, R.string.dialog_what_up_board, R.string.dialog_what_up_board_message, R.drawable.help_board},
                {R.id.button_qa, R.string.dialog_what_up_button, R.string.dialog_what_up_button_message, R.drawable.help_botton}};
        for (int[] help : helps) {
            settings.findViewById(help[0]).performClick();
            // The fragment transaction is applied on the main looper, so without idle()
            // findFragmentByTag would still return null.
            idle();
            DialogFragment fragment = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("install");
            Dialog dialog = fragment.getDialog();
            assertEquals(app().getString(help[1]), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertEquals(app().getString(help[2]), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            ImageView image = dialog.findViewById(R.id.image);
            // getCreatedFromResId gives the drawable resource the image was inflated from.
            assertEquals(help[3], shadowOf(image.getDrawable()).getCreatedFromResId());
            dialog.findViewById(R.id.positive_button).performClick();
            idle();
            assertFalse(dialog.isShowing());
            // The fragment must be gone before the next pass, or the lookup by the shared tag
            // could return the old dialog.
            assertNull(settings.getSupportFragmentManager().findFragmentByTag("install"));
        }

        // The partner's package name comes from CarrierResIds.primaryResId, and its activity class
        // name from secondaryResId.
        String partner = app().getString(CarrierResIds.primaryResId);
        Button wakeup = settings.findViewById(R.id.cocoppa_wakeup);
        assertEquals(app().getString(R.string.install_dialog_button), wakeup.getText().toString());
        // While the package is unknown to the package manager, the button opens the store details
        // page for it.
        wakeup.performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + partner, store.getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = partner;
        // Registering the package in the shadow package manager makes the same click launch the
        // partner's activity instead.
        shadowOf(app().getPackageManager()).installPackage(installed);
        wakeup.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(partner, open.getComponent().getPackageName());
        assertEquals(app().getString(CarrierResIds.secondaryResId), open.getComponent().getClassName());

        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        // A non-empty version keeps the next equality from passing on two empty strings.
        assertFalse(version.isEmpty());
        assertEquals(version, ((TextView) settings.findViewById(R.id.t_version)).getText().toString());
    }
}
