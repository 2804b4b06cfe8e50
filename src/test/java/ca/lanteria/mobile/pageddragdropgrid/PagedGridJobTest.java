package ca.lanteria.mobile.pageddragdropgrid;

import static android.view.MotionEvent.*;
import static jp.obtenor.app.cocoppa_pot.service.BoardEditingJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the board's pages side by side, a swipe snapping to the nearest page, the listener. */
@RunWith(RobolectricTestRunner.class)
public class PagedGridJobTest {

    final List<Integer> heard = new ArrayList<>();

    PagedDragDropGrid board() {
        PagedDragDropGrid g = openBoard(serviceWithEightApps());
        g.setOnPageChangedListener((view, page) -> heard.add(page));
        return g;
    }

    /** Drags from x to x + dx across the empty bottom row; slow unless fling, then releases and settles. */
    static void swipe(PagedDragDropGrid g, int x, int dx, boolean fling) {
        int y = g.getHeight() - 5;
        touch(g, ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fling ? 5 : 100));
            touch(g, ACTION_MOVE, x + dx * i / 10, y);
        }
        if (!fling) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            touch(g, ACTION_MOVE, x + dx, y);
        }
        touch(g, ACTION_UP, x + dx, y);
        // The window is drawn frame by frame, as the renderer would, so the smooth scroll runs.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            g.getRootView().draw(frame);
        }
    }

    @Test
    public void pagesLieSideBySideAndASwipeSnapsToTheNextPage() {
        PagedDragDropGrid g = board();
        int w = g.getWidth();
        assertEquals(2 * w, g.grid.getWidth());
        assertTrue(g.grid.getChildAt(9).getLeft() >= w);
        swipe(g, w - 10, -w * 3 / 4, false);
        assertEquals(w, g.getScrollX());
        assertEquals("[1]", heard.toString());
    }

    @Test
    public void releaseSnapsToNearestPageFlingTurnsWithinPagesAndPendingChangeRunsOnce() {
        PagedDragDropGrid g = board();
        int w = g.getWidth();
        swipe(g, w - 10, -w / 3, false);
        assertEquals("short of half a page: back to page 0", 0, g.getScrollX());
        swipe(g, w - 10, -w / 3, true);
        assertEquals(w, g.getScrollX());
        swipe(g, w - 10, -w / 3, true);
        assertEquals("no page past the last", w, g.getScrollX());
        assertEquals("[0, 1, 1]", heard.toString());

        // The edge-hold timer's task: one pending change settles once, however often the task runs.
        DelayedPageTask task = new DelayedPageTask(g.grid, false, false);
        g.grid.pageChangePending = true;
        task.run();
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(g.grid.pageChangePending);
        assertEquals("[0, 1, 1, 1]", heard.toString());
    }
}
