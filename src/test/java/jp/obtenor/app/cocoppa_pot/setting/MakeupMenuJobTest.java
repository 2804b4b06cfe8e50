/*
 * Tests the settings screen's button, board and label-colour menus against a running LayerService.
 * Before each test, the tutorial is marked done, the launcher leads to SettingActivity, and the
 * service that screen started is created from its own intent. choose opens a settings row's dialog
 * and clicks one item. answer passes an extra name, a colour and a result intent to
 * AppDriver.answer and returns the intent being answered. The tests expect the file named by that
 * extra to show the given colour. The tests cover a gallery picture cropped into a circular
 * button, a camera picture cropped 3:4 for the board, resets to the defaults, and a label colour
 * picked from a grid.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static jp.obtenor.app.cocoppa_pot.AppDriver.windowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.service.LayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9, 10 and 11: the settings screen's button, board and label-colour makeup, seen on the running service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupMenuJobTest {

    private SettingActivity settings;
    private LayerService layer;

    @Before
    public void startAsReturningUser() {
        AppDriver.tutorialDone();
        AppDriver.open(AppDriver.launcherIntent());
        settings = AppDriver.follow();
        // Building from the next started service's intent makes this the service the settings
        // screen itself started.
        layer = Robolectric.buildService(LayerService.class, shadowOf(app()).getNextStartedService()).create().get();
        idle();
    }

    @Test
    public void buttonFromGalleryCroppedAsCircleThenDefault() throws IOException {
        choose(R.id.setting_button, 2);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A null extra means no image file; the pick result only carries the chosen Uri back.
        Intent pick = answer(null, 0, new Intent().setData(picked));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The crop request receives the picked Uri as its data, and its output file is filled with
        // blue.
        Intent crop = answer(MediaStore.EXTRA_OUTPUT, Color.BLUE, new Intent());
        assertEquals(picked, crop.getData());
        Dialog shape = ShadowDialog.getLatestDialog();
        // Confirming the shape dialog stores "circle" alongside the crop's output path.
        shape.findViewById(R.id.positive_button).performClick();
        idle();
        String path = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        assertEquals(path, pref("button_background"));
        assertEquals("circle", pref("button_shape"));
        ImageView button = (ImageView) windowWith(layer, R.id.image).findViewById(R.id.image);
        Bitmap shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
        // The centre pixel is blue and the corner is transparent, showing the circle mask applied
        // to the button.
        assertEquals(Color.BLUE, shown.getPixel(72, 72));
        assertEquals(0, Color.alpha(shown.getPixel(2, 2)));

        // Item 4 resets the background to "NoData", and the button shows the launcher icon again.
        choose(R.id.setting_button, 4);
        assertEquals("NoData", pref("button_background"));
        assertTrue(((BitmapDrawable) button.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) app().getResources().getDrawable(R.drawable.ic_launcher)).getBitmap()));
    }

    @Test
    public void boardFromCameraCroppedThreeToFourShowsOnTheBoard() throws IOException {
        choose(R.id.setting_board, 2);
        // The camera writes green to its output, and that file becomes the crop's input.
        Intent camera = answer(MediaStore.EXTRA_OUTPUT, Color.GREEN, null);
        Intent crop = answer(MediaStore.EXTRA_OUTPUT, Color.MAGENTA, new Intent());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        assertEquals(3, crop.getIntExtra("aspectX", 0));
        assertEquals(4, crop.getIntExtra("aspectY", 0));
        assertEquals(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), pref("window_background"));
        // After cropping, only the cropped file is kept as the board background.
        assertFalse("the camera's file is removed", new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());

        openBoard();
        View panel = windowWith(layer, R.id.windowView).findViewById(R.id.windowView);
        Bitmap shown = ((BitmapDrawable) ((LayerDrawable) panel.getBackground())
                .findDrawableByLayerId(R.id.background_drawable)).getBitmap();
        assertEquals(Color.MAGENTA, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        // The board is closed before the settings menu is used again.
        windowWith(layer, R.id.baseView).performClick();
        // Item 3 resets the board to "NoData", deletes the cropped file and restores the default
        // background drawable.
        choose(R.id.setting_board, 3);
        assertEquals("NoData", pref("window_background"));
        assertFalse(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());
        openBoard();
        assertTrue(((BitmapDrawable) ((LayerDrawable) panel.getBackground()).findDrawableByLayerId(R.id.background_drawable))
                .getBitmap().sameAs(((BitmapDrawable) app().getResources().getDrawable(R.drawable.background)).getBitmap()));
    }

    @Test
    public void labelColourFromTheGridColoursTheBoardLabels() {
        settings.findViewById(R.id.setting_color).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((GridView) picker.findViewById(R.id.gridview)).getChildAt(3).findViewById(R.id.container).performClick();
        idle();
        assertFalse(picker.isShowing());
        // The colour is stored without alpha, while the label below shows it as opaque 0xffff0d0d.
        assertEquals("ff0d0d", pref("app_name_color"));

        openBoard();
        ViewGroup grid = (ViewGroup) windowWith(layer, R.id.gridView).findViewById(R.id.gridView);
        // The first cell's child 1 is its label.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertEquals(0xffff0d0d, label.getCurrentTextColor());
    }

    private void choose(int row, int item) {
        settings.findViewById(row).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private Intent answer(String extra, int colour, Intent data) throws IOException {
        return AppDriver.answer(settings, extra, colour, data);
    }

    private void openBoard() {
        windowWith(layer, R.id.image).findViewById(R.id.image).performClick();
        idle();
    }

    private static String pref(String key) {
        // Each setting lives under its own key's name, read back as the stored string.
        return new SharedPreferencesManager(app(), key).getJsonData();
    }
}
