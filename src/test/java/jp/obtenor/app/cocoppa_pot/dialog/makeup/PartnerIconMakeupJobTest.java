/*
 * Long-presses the partner icon on the layer service's board and follows each branch. With the
 * partner app missing, the caution dialog's confirm opens its store page. With it installed, the
 * confirm starts CocoppaMakeupActivity for that package. Its gallery entry picks and crops an
 * image whose output path is saved on the icon, and the board then draws it. Its default entry
 * clears the path and deletes the file. Native graphics mode makes bitmaps hold real pixels, so
 * the drawn colour can be checked. Icons are read back from the stored first page each time, and
 * index() finds the partner among them.
 */
package jp.obtenor.app.cocoppa_pot.dialog.makeup;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static jp.obtenor.app.cocoppa_pot.AppDriver.windowWith;
import static jp.obtenor.app.cocoppa_pot.AppDriver.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.service.LayerService;
import jp.obtenor.app.cocoppa_pot.service.board.ShortcutIcon;
import jp.obtenor.app.cocoppa_pot.util.resource.CarrierResIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: a long press on a partner icon; the store when the partner app is absent, else its makeup menu (gallery, default). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerIconMakeupJobTest {

    /**
     * Set at the start of each test from the carrier resource; index() and the helpers depend on
     * it.
     */
    private String partner;
    /**
     * The running service whose windows the helpers search.
     */
    private LayerService layer;

    @Test
    public void longPressOpensStoreWhenAbsentElseGalleryMakeupChangesTheIcon() throws Exception {
        partner = app().getString(CarrierResIds.primaryResId);
        layer = AppDriver.startService();
        // The partner app is not installed yet, so the dialog's confirm goes to the store.
        longPressPartnerIcon().findViewById(R.id.positive_button).performClick();
        idle();
        assertEquals("market://details?id=" + partner, shadowOf(app()).getNextStartedActivity().getDataString());

        AppDriver.installApp(partner, "Partner", 1);
        longPressPartnerIcon().findViewById(R.id.positive_button).performClick();
        idle();
        Intent makeup = shadowOf(app()).getNextStartedActivity();
        assertEquals(partner, makeup.getStringExtra("key_packagename"));
        CocoppaMakeupActivity menu = AppDriver.open(makeup);
        // Menu item 1 is the gallery entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        AppDriver.answer(menu, null, 0, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        // The second answer goes to the crop request, which is returned so its output path can be
        // compared with the icon's.
        Intent crop = AppDriver.answer(menu, MediaStore.EXTRA_OUTPUT, Color.CYAN, new Intent());
        // The crop is asked for a square, 1 by 1.
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertTrue(menu.isFinishing());
        assertEquals(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), icons().get(index()).mImagePath);

        openBoard();
        ImageView icon = (ImageView) cell(index()).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // Reopening the board redraws the icon, and its centre pixel shows the cropped image is
        // the one drawn.
        assertEquals(Color.CYAN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        longPressPartnerIcon().findViewById(R.id.positive_button).performClick();
        idle();
        menu = AppDriver.open(shadowOf(app()).getNextStartedActivity());
        // Menu item 3 is the default entry, confirmed in a second dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(menu.isFinishing());
        assertNull(icons().get(index()).mImagePath);
        // Going back to the default deletes the earlier crop output as well as clearing the path.
        assertFalse(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());
    }

    @Test
    public void cameraMakeupGoesOnWhenTheMenuIsRecreatedBehindTheCameraAndTheCropper() throws Exception {
        partner = app().getString(CarrierResIds.primaryResId);
        layer = AppDriver.startService();
        AppDriver.installApp(partner, "Partner", 1);
        longPressPartnerIcon().findViewById(R.id.positive_button).performClick();
        idle();
        ActivityController<CocoppaMakeupActivity> menu = Robolectric.buildActivity(CocoppaMakeupActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        // Menu item 2 is the camera entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        Intent camera = shadowOf(menu.get()).getNextStartedActivityForResult().intent;
        // Recreating the menu before each result shows the camera and crop outputs survive the
        // activity being rebuilt.
        menu.recreate();
        shadowOf(menu.get()).callOnActivityResult(543, Activity.RESULT_OK, null);
        Intent crop = shadowOf(menu.get()).getNextStartedActivityForResult().intent;
        // The crop's input must be the camera's output, which the recreated menu still knows.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        menu.recreate();
        shadowOf(menu.get()).callOnActivityResult(2353, Activity.RESULT_OK, new Intent());
        // After a second recreation, the crop's output path still ends up on the partner icon.
        assertEquals(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), icons().get(index()).mImagePath);
    }

    /** Opens the board, holds the partner icon until the long press fires, lifts; returns the caution dialog. */
    private View longPressPartnerIcon() throws InterruptedException {
        openBoard();
        // Cleared so the assertion after lifting sees only what the release itself starts.
        shadowOf(app()).clearNextStartedActivities();
        ViewGroup cell = cell(index());
        long down = SystemClock.uptimeMillis();
        // Holding at (5,5) inside the cell, without moving, lets the long press fire.
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppDriver.await("the long press showed no caution dialog", 5000, () -> hasWindowWith(R.id.positive_button));
        // Lifted 1500 ms after the press; the board must treat this release as the end of the long
        // press, not as a tap.
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertNull("lifting after the long press launches nothing", shadowOf(app()).getNextStartedActivity());
        return windowWith(layer, R.id.positive_button);
    }

    private boolean hasWindowWith(int id) {
        for (View window : windows(layer)) {
            if (window.findViewById(id) != null) {
                return true;
            }
        }
        return false;
    }

    private void openBoard() {
        windowWith(layer, R.id.image).findViewById(R.id.image).performClick();
        idle();
    }

    private ViewGroup cell(int index) {
        ViewGroup grid = (ViewGroup) windowWith(layer, R.id.gridView).findViewById(R.id.gridView);
        // The grid's first child holds the cells of the first page, in icon order.
        return (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(index);
    }

    private List<ShortcutIcon> icons() {
        SharedPreferencesManager data = new SharedPreferencesManager(app(), "ShortcutIconData");
        return data.decodeJsonToArrayListPage(data.getJsonData(), null).get(0).getShortcutIcons();
    }

    private int index() {
        // Each check reads and decodes the stored JSON again, so the result reflects the latest
        // save.
        for (int i = 0; i < icons().size(); i++) {
            if (icons().get(i).mPackage.equals(partner)) {
                return i;
            }
        }
        throw new AssertionError("no partner icon on the first page");
    }
}
