/*
 * Pins down how IconDataManager keeps the board pages stored in the "ShortcutIconData"
 * preferences. Adding a shortcut seeds the two partner icons on the first page, fills pages nine
 * icons at a time and opens a new page on overflow. overIconMove pushes deletable overflow onto
 * later pages, while partner icons stay put. checkIconData drops icons of removed apps and their
 * image files, and flips partner icons between AD and COCOPPA as their apps come and go. The store
 * round-trips pages as JSON, and most tests read the result back through stored().
 */
package jp.obtenor.app.cocoppa_pot.data;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.service.board.ShortcutIcon;
import jp.obtenor.app.cocoppa_pot.service.board.ShortcutIcon.state;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of the stored board pages: seeding, nine a page, overflow, app removal, partner images, JSON. */
@RunWith(RobolectricTestRunner.class)
public class IconDataRulesTest {

    private final String partner = app().getString(R.string.cocoppa_package);
    private final String play = app().getString(R.string.cocoppa_play_package);
    /**
     * Same preferences name the app writes to, so the tests see the data that addShortcutPage
     * saves.
     */
    private final SharedPreferencesManager store = new SharedPreferencesManager(app(), "ShortcutIconData");

    @Test
    public void addShortcutSeedsPartnersFillsNineAPageThenOpensNewPage() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Seven adds after the two seeded partner icons make nine, one full page: p0 lands at
        // index 2 and p6 at 2 + 6 = 8.
        for (int i = 0; i < 7; i++) {
            IconDataManager.addShortcutPage("u" + i, "p" + i, "c" + i, null, app(), "u" + i, activity);
        }
        List<ShortcutIcon> first = stored().get(0).getShortcutIcons();
        assertEquals(Arrays.asList(partner, play, "p0", "p6"), Arrays.asList(first.get(0).mPackage,
                first.get(1).mPackage, first.get(2).mPackage, first.get(8).mPackage));
        assertEquals(state.AD, first.get(0).eState);
        // The AD partner icon is the first, and the second partner icon can't be deleted; user
        // icons can.
        assertFalse(first.get(1).mIsDeleteable);
        assertTrue(first.get(2).mIsDeleteable);

        // The tenth icon finds page 0 full and starts page 1.
        IconDataManager.addShortcutPage("u7", "p7", "c7", null, app(), "u7", activity);
        ArrayList<Page> pages = stored();
        assertEquals(2, pages.size());
        assertEquals("p7", pages.get(1).getShortcutIcons().get(0).mPackage);

        // With index 4 gone page 0 holds eight, so the next add fills that gap at index 8 and page
        // 1 keeps only p7.
        pages.get(0).deleteItem(4);
        store.writeData(store.parseJsonFromArrayListPage(pages));
        IconDataManager.addShortcutPage("u8", "p8", "c8", "/img", app(), "u8", activity);
        pages = stored();
        assertEquals("p8", pages.get(0).getShortcutIcons().get(8).mPackage);
        assertEquals(1, pages.get(1).getShortcutIcons().size());
    }

    @Test
    public void overIconMovePushesDeletableOverflowToNextPagesAndKeepsPartners() {
        // Eleven icons: d0 to d8, a fixed partner icon, then d9.
        Page full = page("d", 9);
        full.addShortcutIcon(fixed(partner));
        full.addShortcutIcon(icon("d9"));
        ArrayList<Page> pages = new ArrayList<>(Arrays.asList(full, page("e", 8)));

        // Page 0 keeps eight deletable icons plus the partner, and d8 and d9 move to the head of
        // page 1 in reverse order. That makes page 1 ten icons long, so e7 spills onto a new third
        // page.
        assertTrue(IconDataManager.overIconMove(pages));
        assertEquals(3, pages.size());
        assertEquals("[d0, d1, d2, d3, d4, d5, d6, d7, " + partner + "]", names(pages.get(0)));
        assertEquals("[d9, d8, e0, e1, e2, e3, e4, e5, e6]", names(pages.get(1)));
        assertEquals("[e7]", names(pages.get(2)));

        ArrayList<Page> plain = new ArrayList<>(Arrays.asList(page("f", 10)));
        // No fixed icon is on the page and the call returns false, yet f9 still moves to a new
        // page, so the return value does not report whether a page was added.
        assertFalse(IconDataManager.overIconMove(plain));
        assertEquals("[f9]", names(plain.get(1)));

        // Eight plus two fixed icons make ten, so the last deletable icon g7 is the one evicted
        // and both partners stay at the end.
        Page partnersLast = page("g", 8);
        partnersLast.addShortcutIcon(fixed(partner));
        partnersLast.addShortcutIcon(fixed(play));
        ArrayList<Page> both = new ArrayList<>(Arrays.asList(partnersLast));
        assertTrue(IconDataManager.overIconMove(both));
        assertEquals("[g0, g1, g2, g3, g4, g5, g6, " + partner + ", " + play + "]", names(both.get(0)));
        assertEquals("[g7]", names(both.get(1)));
    }

    @Test
    public void checkIconDataDropsGoneAppsDemotesPartnersAndRestoresThemWhenBack() throws Exception {
        File userImage = file("user.png");
        File partnerImage = file("partner.png");
        // The package is not installed, so checkIconData removes this icon and deletes its image
        // file.
        ShortcutIcon user = new ShortcutIcon(app(), "u", "com.example.gone", "c", 0, userImage.getPath());
        ShortcutIcon cocoppa = new ShortcutIcon(app(), "p", partner, "c", 0, partnerImage.getPath(), false, state.COCOPPA);
        ShortcutIcon ad = IconDataManager.createAdIcon(app(), play);
        Page page0 = new Page();
        page0.addShortcutIcon(cocoppa);
        page0.addShortcutIcon(ad);
        Page page1 = new Page();
        page1.addShortcutIcon(user);
        ArrayList<Page> pages = new ArrayList<>(Arrays.asList(page0, page1));

        IconDataManager.checkIconData(app(), pages);
        // Page 1 held only the removed icon and is now empty, so it is dropped, leaving one page.
        IconDataManager.removeNoneDataPage(pages);
        assertEquals(1, pages.size());
        assertFalse(userImage.exists());
        assertFalse(partnerImage.exists());
        assertEquals(state.AD, cocoppa.eState);
        // A partner whose app is absent is demoted to AD and its image file and path are cleared.
        assertNull(cocoppa.mImagePath);
        assertEquals(state.AD, ad.eState);

        installApp(partner, "Partner", 1);
        IconDataManager.checkIconData(app(), pages);
        assertEquals(state.COCOPPA, cocoppa.eState);
        assertEquals("Partner", cocoppa.mTitle);
        // Restoring takes the title from the installed app's label and the class from its entry
        // activity.
        assertEquals(partner + ".Main", cocoppa.mClass);
        assertEquals(state.AD, ad.eState);

        installApp(play, "Play", 1);
        IconDataManager.checkIconData(app(), pages);
        assertEquals(state.COCOPPA, ad.eState);
        shadowOf(app().getPackageManager()).removePackage(play);
        IconDataManager.checkIconData(app(), pages);
        assertEquals(state.AD, ad.eState);
        // Promotion and demotion change the icons in place; their order and identity on the page
        // stay the same.
        assertEquals(Arrays.asList(cocoppa, ad), pages.get(0).getShortcutIcons());
    }

    @Test
    public void setCocoppaIconPathReplacesPartnerImageAndDeletesOldFile() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The user icon shares the partner's package, so after seeding it sits at index 2 next to
        // the real partner icon at 0.
        IconDataManager.addShortcutPage("u", partner, "c", "/user.png", app(), "u", activity);
        File old = file("old.png");
        IconDataManager.setCocoppaIconPath(old.getPath(), app(), "t", partner);
        IconDataManager.setCocoppaIconPath("/new.png", app(), "t", partner);
        // Setting a new path deletes the file behind the previous one.
        assertFalse(old.exists());
        List<ShortcutIcon> icons = stored().get(0).getShortcutIcons();
        assertEquals("/new.png", icons.get(0).mImagePath);
        assertNull(icons.get(1).mImagePath);
        // Only the seeded partner icon gets the path; the user icon with the same package keeps
        // its own image.
        assertEquals("/user.png", icons.get(2).mImagePath);
    }

    @Test
    public void pageInsertKeepsOrderAndPagesRoundTripUnderKeyA() {
        Page page = page("x", 3);
        // Each insert shifts later icons: x0 x1 x2, then x0 a x1 x2, then b x0 a x1 x2, and index
        // 5 equals the size so c is appended.
        page.addShortcutIcon(1, icon("a"));
        page.addShortcutIcon(0, icon("b"));
        page.addShortcutIcon(5, icon("c"));
        assertEquals("[b, x0, a, x1, x2, c]", names(page));

        // An empty store returns this marker string, not empty JSON.
        assertEquals("NoData", store.getJsonData());
        page.addShortcutIcon(fixed(partner));
        String json = store.parseJsonFromArrayListPage(new ArrayList<>(Arrays.asList(page)));
        // The JSON is an array of page objects, each holding its icons under key "a".
        assertTrue(json.startsWith("[{\"a\":["));
        store.writeData(json);
        ShortcutIcon back = stored().get(0).getShortcutIcons().get(6);
        assertEquals(Arrays.asList(partner, "Partner", null, false, state.COCOPPA),
                Arrays.asList(back.mPackage, back.mTitle, back.mImagePath, back.mIsDeleteable, back.eState));
        // Seven icons after the round trip shows it neither drops nor duplicates any.
        assertEquals(7, stored().get(0).getShortcutIcons().size());
    }

    private ArrayList<Page> stored() {
        return store.decodeJsonToArrayListPage(store.getJsonData(), null);
    }

    private static ShortcutIcon icon(String name) {
        // The name is used as both title and package, so names() can print it back; no image path.
        return new ShortcutIcon(app(), name, name, "c", 0, null);
    }

    private static ShortcutIcon fixed(String pkg) {
        // A partner-style icon: not deletable and in the COCOPPA state.
        return new ShortcutIcon(app(), "Partner", pkg, "c", 0, null, false, state.COCOPPA);
    }

    private static Page page(String prefix, int count) {
        Page page = new Page();
        for (int i = 0; i < count; i++) {
            page.addShortcutIcon(icon(prefix + i));
        }
        return page;
    }

    private static String names(Page page) {
        List<String> names = new ArrayList<>();
        for (ShortcutIcon icon : page.getShortcutIcons()) {
            names.add(icon.mPackage);
        }
        return names.toString();
    }

    private static File file(String name) throws Exception {
        File file = new File(app().getFilesDir(), name);
        // createNewFile returns false if the file is already there, so the test fails instead of
        // reusing a stale file.
        assertTrue(file.createNewFile());
        return file;
    }
}
