/*
 * Drives the add-shortcut path end to end. Three apps are installed, and the floating button opens
 * the board. The board's add button leads through an intermediate activity to the app list, which
 * is then narrowed by a mixed-case filter. The single remaining row's menu is used twice. Item 1
 * stores the app as the last shortcut of the first saved page and shows the setup toast. Item 0
 * starts MakeupActivity with the app's package, class and title as extras.
 */
package jp.obtenor.app.cocoppa_pot.select;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static jp.obtenor.app.cocoppa_pot.AppDriver.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa_pot.AppDriver;
import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.Page;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.service.LayerService;
import jp.obtenor.app.cocoppa_pot.service.board.ShortcutIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the board's add button, the app list and its filter, the two ways to add a shortcut. */
@RunWith(RobolectricTestRunner.class)
public class AddShortcutJobTest {

    @Test
    public void boardAddButtonListsFiltersAndAddsTheChosenApp() throws InterruptedException {
        installApp("jp.example.memo", "Memo Pad", 1);
        installApp("jp.example.clock", "Alarm Clock", 1);
        // The assertion below only requires the two example apps, so whether this partner-package
        // app is listed or left out does not affect the result.
        installApp(app().getString(R.string.carrier_partner_package), "Partner", 1);
        LayerService layer = AppDriver.startService();
        AppDriver.windowWith(layer, R.id.image).findViewById(R.id.image).performClick();
        idle();
        AppDriver.windowWith(layer, R.id.gridView).findViewById(R.id.button_add).performClick();
        idle();
        // The add button starts StartActivity, as ButtonAndBoardJobTest checks, and StartActivity
        // then starts the list. That is why the list is the second activity followed.
        AppDriver.follow();
        ApplicationListActivity list = AppDriver.follow();

        ListView rows = list.findViewById(R.id.application_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(((ItemApplicationList) rows.getItemAtPosition(i)).mTitle);
        }
        assertTrue(titles.toString(), titles.contains("Memo Pad") && titles.contains("Alarm Clock"));

        ((EditText) list.findViewById(R.id.application_filter)).setText("mEMo");
        // The filter can apply after setText returns, so the row count is polled for up to 3000 ms
        // instead of being read at once.
        AppDriver.await("the filter did not narrow the list to one row", 3000, () -> rows.getCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        idle();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Menu item 1 adds the shortcut directly; item 0, used further down, opens the makeup
        // screen instead.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        idle();

        SharedPreferencesManager prefs = new SharedPreferencesManager(app(), "ShortcutIconData");
        // The new icon is expected as the last entry of page 0 of the decoded pages.
        ArrayList<Page> pages = prefs.decodeJsonToArrayListPage(prefs.getJsonData(), new ArrayList<Page>());
        List<ShortcutIcon> first = pages.get(0).getShortcutIcons();
        ShortcutIcon added = first.get(first.size() - 1);
        assertEquals("jp.example.memo", added.mPackage);
        assertEquals("jp.example.memo.Main", added.mClass);
        assertEquals("Memo Pad", added.mTitle);
        assertEquals(app().getString(R.string.dialog_message_setup), ShadowToast.getTextOfLatestToast());

        // The list still holds only the filtered Memo row, so row 0 is the same app again.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        idle();
        menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        // The makeup screen is started from the list activity, so that activity's shadow holds the
        // intent.
        Intent makeup = shadowOf(list).getNextStartedActivity();
        assertEquals(MakeupActivity.class.getName(), makeup.getComponent().getClassName());
        assertEquals("icon", makeup.getStringExtra("mode"));
        assertEquals("icon", makeup.getStringExtra("target"));
        assertEquals("jp.example.memo", makeup.getStringExtra("PackageName"));
        assertEquals("jp.example.memo.Main", makeup.getStringExtra("ClassName"));
        assertEquals("Memo Pad", makeup.getStringExtra("Title"));
    }
}
