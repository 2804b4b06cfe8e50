package jp.obtenor.app.cocoppa_pot.select;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.await;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.setting.SettingActivity;
import jp.obtenor.app.cocoppa_pot.view.ScaleImageView;
import jp.obtenor.stub.partner.PartnerAppStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 8: the makeup screen fed by the partner app (stand-in), opened from the settings screen's button menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupScreenJobTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final PartnerAppStandIn partner = new PartnerAppStandIn();

    @Before
    public void partnerInstalledAndOnline() throws IOException {
        AppDriver.installApp(app().getString(R.string.cocoppa_package), "partner", 1);
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        partner.start(app());
    }

    @After
    public void stopPartner() {
        partner.stop();
    }

    @Test
    public void likesPageOnScrollRankingAndChosenImageBecomesTheButton() throws Exception {
        File thumb = png("t.png"), full = png("f.png");
        // Sixty-one icons is one more than the first load shows, as the count of 60 awaited below
        // proves.
        for (int i = 0; i < 61; i++) {
            partner.add(PartnerAppStandIn.LIKED_ICONS, thumb, 2000);
        }
        // The ranking entry has a thumbnail and a separate full image. Only the full file is later
        // compared with the saved background.
        partner.add(PartnerAppStandIn.ICON_RANKING, png("r.png"), full, 2000, 0);
        MakeupActivity makeup = open(0);

        StaggeredGridView likes = grid(makeup, "iconLike");
        await("the like tab did not fill", 10000, () -> likes.getAdapter().getCount() == 60 + 2 && partner.server().served().contains("t.png"));
        scrollToEnd(likes);
        // Reaching the end must trigger a second load that adds the 61st icon.
        await("no next page on scroll", 10000, () -> likes.getAdapter().getCount() == 61 + 2);
        assertTrue(partner.requests().stream().anyMatch(r -> r[0] == 0 && r[1] == 2));
        // The new item may push the footer below the screen: the finger scrolls on to it.
        scrollToEnd(likes);
        assertTrue("last-page footer", likes.findViewById(R.id.button_cocoppa_open).isShown());

        // This button switches to the ranking tab, whose fragment is then found by its own tag.
        makeup.findViewById(R.id.select_image_source2).performClick();
        StaggeredGridView ranking = grid(makeup, "iconRanking");
        // One ranking item plus the same two extra entries gives 3.
        await("the ranking tab did not fill", 10000, () -> ranking.getAdapter().getCount() == 1 + 2 && partner.server().served().contains("r.png"));
        // Child 0 is not the item; child 1 holds the single ranking image.
        ScaleImageView image = (ScaleImageView) ranking.getChildAt(1).findViewById(R.id.cocoppa_image_view);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        image.measure(unspecified, unspecified);
        image.setImageBitmap(Bitmap.createBitmap(40, 160, Bitmap.Config.ARGB_8888));
        // With a 40 by 160 bitmap and an exact height of 320, the ratio gives 320 × 40 / 160 = 80.
        // The view reports 79.
        image.measure(unspecified, View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        assertEquals("a portrait image keeps its ratio, less a pixel", 79, image.getMeasuredWidth());
        image.performClick();
        idle();
        // The first dialog confirms the pick. The second dialog appears only once the download has
        // finished, hence the wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("the image was not downloaded", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        String saved = new SharedPreferencesManager(app(), "button_background").getJsonData();
        // Comparing bytes with f.png, not r.png, shows that the full image was stored rather than
        // the thumbnail.
        assertArrayEquals(Files.readAllBytes(full.toPath()), Files.readAllBytes(new File(saved).toPath()));
        assertEquals("circle", new SharedPreferencesManager(app(), "button_shape").getJsonData());
        assertTrue(makeup.isFinishing());
    }

    @Test
    public void loggedOutPartnerShowsNoLoginFooterWhoseButtonOpensIt() throws Exception {
        partner.setLoggedIn(false);
        MakeupActivity makeup = open(1);
        StaggeredGridView likes = grid(makeup, "iconLike");
        await("no no-login footer", 10000, () -> likes.findViewById(R.id.nolike_message_middle) != null);
        // The logged-out state must produce exactly one such request, not repeated loads.
        assertEquals(1, partner.requests().stream().filter(r -> r[0] == 1 && r[1] == 0).count());
        assertEquals(app().getString(R.string.no_login_message_wp),
                ((TextView) likes.findViewById(R.id.nolike_message_middle)).getText().toString());
        // The footer's button starts the partner app by the package and class names held in
        // resources.
        likes.findViewById(R.id.button_cocoppa_open).performClick();
        Intent started = shadowOf(makeup).getNextStartedActivity();
        assertEquals(app().getString(R.string.cocoppa_package), started.getComponent().getPackageName());
        assertEquals(app().getString(R.string.cocoppa_class), started.getComponent().getClassName());
    }

    /** The launcher, the settings screen, its button row and the menu item (0 partner icon, 1 partner wallpaper). */
    private MakeupActivity open(int item) {
        // With the tutorial marked done, the launcher intent leads to SettingActivity, which the
        // cast on follow's result requires.
        AppDriver.tutorialDone();
        AppDriver.open(AppDriver.launcherIntent());
        SettingActivity settings = AppDriver.follow();
        settings.findViewById(R.id.setting_button).performClick();
        idle();
        // The item index picks the source, as this helper's comment lists.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        return AppDriver.follow();
    }

    private static StaggeredGridView grid(MakeupActivity makeup, String tag) {
        // Each tab is a fragment found by tag; its grid is the cocoppa_grid_fragment view inside
        // it.
        return (StaggeredGridView) makeup.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.cocoppa_grid_fragment);
    }

    /** A finger drags the grid up until its end shows. */
    private static void scrollToEnd(StaggeredGridView grid) {
        // At most 60 drags, stopping once the last adapter position is visible. A grid that never
        // reaches its end leaves the loop, and the later assertion fails instead of the test
        // hanging.
        for (int drag = 0; drag < 60 && grid.getLastVisiblePosition() < grid.getCount() - 1; drag++) {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 5; i++) {
                // Each drag shares down time t and runs from y 280 to y 30 in 50 px steps 20 ms
                // apart. That is 250 px upward in 100 ms, which moves the content up.
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                        : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 280 - i * 50, 0));
            }
            // Lets the scroll and any page load it starts run before the end is checked again.
            idle();
        }
    }

    private File png(String name) throws IOException {
        File file = dir.newFile(name);
        // The height is 40 plus the first letter's char code, so t.png is 40 by 156, f.png 40 by
        // 142 and r.png 40 by 154. Their bytes therefore differ.
        ImageIO.write(new BufferedImage(40, 40 + name.charAt(0), BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
