/*
 * Tests dragging user shortcuts on the board's PagedDragDropGrid. Helpers install apps A to H and
 * add each one as the app list does, open the board, and dispatch touches that share one down
 * time. saved() renders the stored pages as a string: each deletable icon as its title, each other
 * icon as "*", with "|" between pages. The test holds A, reorders it, pushes it to page 1 at the
 * right edge and deletes it at the bottom. It then removes C's package and checks that reopening
 * the board drops C. The helpers are public static so other tests can reuse them.
 */
package jp.obtenor.app.cocoppa_pot.service;

import static android.view.MotionEvent.*;
import static jp.obtenor.app.cocoppa_pot.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ca.lanteria.mobile.pageddragdropgrid.PagedDragDropGrid;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.IconDataManager;
import jp.obtenor.app.cocoppa_pot.data.Page;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.service.board.ShortcutIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: dragging user shortcuts on the board: reorder, next page, delete; saved across reopening. */
@RunWith(RobolectricTestRunner.class)
public class BoardEditingJobTest {

    /**
     * Down time of the current gesture. ACTION_DOWN sets it, and every later event of the gesture
     * reuses it.
     */
    static long down;

    /** Starts the service with user apps A..H added as the app list adds them: page 0 full, H on page 1. */
    public static LayerService serviceWithEightApps() {
        LayerService s = startService();
        // A set-up FragmentActivity stands in for the list screen that addShortcutPage is passed.
        FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (char c = 'A'; c <= 'H'; c++) {
            installApp("app." + c, "" + c, 1);
            // Page 0 already starts with two non-deletable icons, so A to G fill it to nine and H
            // spills onto page 1, as the first assertion shows.
            IconDataManager.addShortcutPage("" + c, "app." + c, "app." + c + ".Main", null, app(), "" + c, list);
        }
        return s;
    }

    /** Opens the board from the floating button and returns its laid-out grid. */
    public static PagedDragDropGrid openBoard(LayerService s) {
        s.floatingButton.findViewById(R.id.image).performClick();
        idle();
        return (PagedDragDropGrid) windowWith(s, R.id.gridView).findViewById(R.id.gridView);
    }

    /** Dispatches a touch at (x, y) in the view's own coordinates. */
    public static void touch(View v, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == ACTION_DOWN) {
            down = now;
        }
        // The arguments are down time, event time, action, x, y and meta state. A shared down time
        // keeps moves and the up part of one gesture.
        MotionEvent e = MotionEvent.obtain(down, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is returned to the pool once dispatch has finished.
        e.recycle();
        // Runs posted work, so saved() and the views reflect this event before the next assertion.
        idle();
    }

    /** The saved titles, pages split by "|". */
    static String saved() {
        SharedPreferencesManager m = new SharedPreferencesManager(app(), "ShortcutIconData");
        StringBuilder b = new StringBuilder();
        for (Page p : m.decodeJsonToArrayListPage(m.getJsonData(), null)) {
            b.append(b.length() > 0 ? "|" : "");
            for (ShortcutIcon i : p.getShortcutIcons()) {
                // Non-deletable icons print as "*", so only user shortcuts show by title.
                b.append(i.mIsDeleteable ? i.mTitle : "*");
            }
        }
        return b.toString();
    }

    @Test
    public void heldIconReordersMovesToNextPageAndIsDeletedAllSavedAcrossReopen() throws Exception {
        LayerService s = serviceWithEightApps();
        assertEquals("**ABCDEFG|H", saved());
        PagedDragDropGrid g = openBoard(s);
        int w = g.getWidth(), h = g.getHeight();
        View add = windowWith(s, R.id.windowView).findViewById(R.id.button_add);

        // This point lands on A, the third saved icon; the drag only starts after the hold, hence
        // the wait.
        touch(g, ACTION_DOWN, w / 6 * 5, h / 8);
        // A started drag hides the add button and adds the removeItem view to the grid.
        await("the drag did not start", 5000, () -> add.getVisibility() == View.INVISIBLE);
        assertNotNull(g.findViewById(R.id.removeItem));
        // Moving over the middle of the second row puts A fifth, after C and B, and the order is
        // saved at once.
        touch(g, ACTION_MOVE, w / 2, h / 8 * 3);
        assertEquals("**CBADEFG|H", saved());
        // Holding near the right edge moves A to the end of page 1 after a delay, hence the wait.
        // The grid scrolls one full width.
        touch(g, ACTION_MOVE, w - 2, h / 8 * 3);
        await("the icon did not move to the next page", 5000, () -> saved().equals("**CBDEFG|HA"));
        assertEquals(w, g.getScrollX());
        // The bottom edge is where the drop deletes the icon; after the up, A is gone and the add
        // button shows again.
        touch(g, ACTION_MOVE, w / 2, h - 2);
        touch(g, ACTION_UP, w / 2, h - 2);
        assertEquals("**CBDEFG|H", saved());
        assertEquals(View.VISIBLE, add.getVisibility());

        windowWith(s, R.id.gridView).performClick();
        idle();
        // The package is removed while the board is closed, so the reopened board must drop C from
        // both the saved data and the cells.
        shadowOf(app().getPackageManager()).removePackage("app.C");
        ViewGroup cells = (ViewGroup) openBoard(s).getChildAt(0);
        assertEquals("**BDEFG|H", saved());
        assertEquals(8, cells.getChildCount());
        // Cell 2 is the first user icon after the two fixed ones; child 1 of a cell is its label.
        assertEquals("B", ((android.widget.TextView) ((ViewGroup) cells.getChildAt(2)).getChildAt(1)).getText());
    }
}
