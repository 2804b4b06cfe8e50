package jp.obtenor.app.cocoppa_pot.select;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.setting.SettingActivity;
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
    public void partnerInstalledAndOnline() {
        AppDriver.installApp(app().getString(R.string.cocoppa_package), "partner", 1);
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopPartner() {
        partner.stop();
    }

    @Test
    public void likesPageOnScrollRankingAndChosenImageBecomesTheButton() throws Exception {
        File thumb = png("t.png", 40, 40), full = png("f.png", 80, 80);
        for (int i = 0; i < 61; i++) {
            partner.add(PartnerAppStandIn.LIKED_ICONS, thumb, 2000);
        }
        partner.add(PartnerAppStandIn.ICON_RANKING, png("r.png", 40, 40), full, 2000, 0);
        MakeupActivity makeup = open();

        StaggeredGridView likes = grid(makeup, "iconLike");
        for (int i = 0; i < 60; i++) { Thread.sleep(50); idle(); }
        System.out.println("DBG count=" + likes.getAdapter().getCount() + " req=" + partner.requests().size() + " served=" + partner.server().served() + " childs=" + likes.getChildCount()+" h="+likes.getHeight());
        for (int[] r : partner.requests()) System.out.println("DBG req " + r[0] + "," + r[1]);
        await(() -> likes.getAdapter().getCount() == 62 && partner.server().served().contains("t.png"));
        scrollToEnd(likes);
        System.out.println("DBG after scroll first=" + likes.getFirstVisiblePosition() + " last=" + likes.getLastVisiblePosition() + " req=" + partner.requests().size());
        await(() -> likes.getAdapter().getCount() == 63);
        List<int[]> requests = partner.requests();
        assertArrayEquals(new int[] {0, 2}, requests.get(requests.size() - 1));
        assertTrue("last-page footer", likes.findViewById(R.id.button_cocoppa_open).isShown());

        makeup.findViewById(R.id.select_image_source2).performClick();
        StaggeredGridView ranking = grid(makeup, "iconRanking");
        await(() -> ranking.getAdapter().getCount() == 3 && partner.server().served().contains("r.png"));
        ranking.getChildAt(1).findViewById(R.id.cocoppa_image_view).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();
        String saved = new SharedPreferencesManager(app(), "button_background").getJsonData();
        assertArrayEquals(Files.readAllBytes(full.toPath()), Files.readAllBytes(new File(saved).toPath()));
        assertEquals("circle", new SharedPreferencesManager(app(), "button_shape").getJsonData());
        assertTrue(makeup.isFinishing());
    }

    private MakeupActivity open() throws IOException {
        partner.start(app());
        AppDriver.tutorialDone();
        AppDriver.open(AppDriver.launcherIntent());
        SettingActivity settings = AppDriver.follow();
        settings.findViewById(R.id.setting_button).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        return AppDriver.follow();
    }

    private static StaggeredGridView grid(MakeupActivity makeup, String tag) {
        return (StaggeredGridView) makeup.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.cocoppa_grid_fragment);
    }

    /** A finger drags the grid up until its end shows. */
    private static void scrollToEnd(StaggeredGridView grid) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 40; i++) {
            boolean r = grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 400 - i * 300, 0));
            System.out.println("DBG move " + r + " first=" + grid.getFirstVisiblePosition());
            idle();
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100, 400 - 40 * 300, 0));
        idle();
    }

    /** Idles the main looper while Volley, the AsyncTask and the app's Timer work on real threads (10 s at most). */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!done.call()) { System.out.println("DBG await fail " + done.call()); new Throwable().printStackTrace(System.out); }
        assertTrue(done.call());
    }

    private File png(String name, int width, int height) throws IOException {
        File file = dir.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
