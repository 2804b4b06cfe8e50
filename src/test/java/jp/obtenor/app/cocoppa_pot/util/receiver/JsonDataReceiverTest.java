/*
 * Tests JsonDataReceiver by pairing it with PartnerAppStandIn, which is registered before each
 * test and answers request broadcasts with JSON listing its entries. receive() registers a
 * receiver built with the given enabled flag, page index, tab and fail-on-empty flag, then sends
 * one broadcast. It runs the looper and returns every listener call, recorded as text. A data call
 * reads "tag [thumbnails] [full images] [heights] more", with each address cut to its file name,
 * and a failure reads "fail" or "cut off". One test covers how list entries are turned into data
 * and when more pages are signalled. The other covers when an empty or logged-out answer fails,
 * per tab and page index, and that a disabled receiver reports nothing.
 */
package jp.obtenor.app.cocoppa_pot.util.receiver;

import static jp.obtenor.app.cocoppa_pot.AppDriver.app;
import static jp.obtenor.app.cocoppa_pot.AppDriver.idle;
import static jp.obtenor.stub.partner.PartnerAppStandIn.ICON_RANKING;
import static jp.obtenor.stub.partner.PartnerAppStandIn.LIKED_ICONS;
import static jp.obtenor.stub.partner.PartnerAppStandIn.WALLPAPER_RANKING;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obtenor.app.cocoppa_pot.select.OnDataForCocoPPaListener;
import jp.obtenor.stub.partner.PartnerAppStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which the makeup screen's receiver turns the partner app's answers into image lists. */
@RunWith(RobolectricTestRunner.class)
public class JsonDataReceiverTest {

    /**
     * A new instance is created for each test, so entries added in one test never reach another.
     */
    private final PartnerAppStandIn partner = new PartnerAppStandIn();

    @Before
    public void startPartner() throws IOException {
        // Starts the image server and registers for the request action.
        partner.start(app());
    }

    @After
    public void stopPartner() {
        // Unregisters the receiver and closes the server's port.
        partner.stop();
    }

    @Test
    public void likeBeforeRankKisekaeSkippedMissingFieldsToleratedFullPageMeansMore() {
        // b.png has kisekae_flg 1 and is skipped; c.png has no full image, so the full list
        // [A.png] is one shorter than the thumbnails, while heights [960, 1136] follow the
        // thumbnails.
        partner.add(LIKED_ICONS, new File("a.png"), new File("A.png"), 960, 0)
                .add(LIKED_ICONS, new File("b.png"), new File("B.png"), 960, 1)
                .add(LIKED_ICONS, new File("c.png"), null, 1136, 0);
        assertEquals(calls("tab1 [a.png, c.png] [A.png] [960, 1136] false"),
                receive(request(LIKED_ICONS, 0), true, 0, "tab1", true));

        // 61 entries: page 0 answers r0 to r59, a full page of 60; page 2 answers from (2-1)*60=60
        // to min(120, 61)=61, which is only r60.
        for (int i = 0; i < 61; i++) {
            partner.add(ICON_RANKING, new File("r" + i + ".png"), 2000);
        }
        // A full page of 60 makes isMoreRead true.
        assertEquals("more after a full page", "true", last(receive(request(ICON_RANKING, 0), true, 0, "tab2", false)));
        assertEquals(calls("tab2 [r60.png] [r60.png] [2000] false"),
                receive(request(ICON_RANKING, 2), true, 0, "tab2", false));

        // A hand-built answer carrying both extras; under tab1 only the key_like list is expected.
        Intent both = new Intent(app().getString(PartnerAppStandIn.ANSWER_ACTION_ID))
                .putExtra("key_rank", answer("t", "{'image':'rank.png','kisekae_flg':0}"))
                .putExtra("key_like", answer("t", "{'image':'like.png','kisekae_flg':0}"));
        // The entry has no image_full or img_height, so both those lists come back empty.
        assertEquals(calls("tab1 [like.png] [] [] false"), receive(both, true, 0, "tab1", true));
    }

    @Test
    public void tokenAndFailOnEmptyRulesPerTabAndDisabledReportsNothing() {
        partner.add(ICON_RANKING, new File("r.png"), 2000);
        partner.setLoggedIn(true);
        // Logged in but the liked list is empty: with failOnEmpty the call is "fail", and without
        // it an empty list is reported.
        assertEquals(calls("fail"), receive(request(LIKED_ICONS, 0), true, 0, "tab1", true));
        assertEquals(calls("tab1 [] [] [] false"), receive(request(LIKED_ICONS, 0), true, 0, "tab1", false));

        // Logged out, the answer's login_token is empty and the liked lists are empty, while
        // ranking still has r.png.
        partner.setLoggedIn(false);
        // With an empty token, page index 0 under tab1 fails even with ranking data; the same
        // request at page index 1 succeeds.
        assertEquals(calls("fail"), receive(request(ICON_RANKING, 0), true, 0, "tab1", false));
        assertEquals(calls("tab1 [r.png] [r.png] [2000] false"),
                receive(request(ICON_RANKING, 0), true, 1, "tab1", true));
        assertEquals(calls("fail"), receive(request(LIKED_ICONS, 0), true, 1, "tab1", true));
        // Under tab2, an empty list with an empty token and failOnEmpty is still reported as data,
        // not as "fail".
        assertEquals(calls("tab2 [] [] [] false"), receive(request(WALLPAPER_RANKING, 0), true, 0, "tab2", true));
        assertEquals(calls("fail"), receive(request(ICON_RANKING, 0), true, 0, "other", false));
        // For a tab other than tab1 or tab2, success arrives through the four-argument callback,
        // which Recorder logs as "untagged".
        assertEquals(calls("untagged [r.png] [r.png] [2000] false"),
                receive(request(ICON_RANKING, 0), true, 1, "other", false));
        // A receiver built with enabled false makes no call at all.
        assertEquals(calls(), receive(request(ICON_RANKING, 0), false, 1, "tab2", false));
    }

    /** The request the makeup screen broadcasts; the stand-in answers it. */
    private static Intent request(int mode, int page) {
        // Sends the request action so that PartnerAppStandIn, not the receiver under test, hears
        // it first and answers.
        return new Intent(app().getString(PartnerAppStandIn.REQUEST_ACTION_ID))
                .putExtra("get_data_mode", mode).putExtra("page_num", page);
    }

    private static String answer(String token, String entry) {
        // Entries are written with single quotes and turned into double quotes here; the entry
        // text is spliced in raw.
        return ("{'user_data':{'login_token':'" + token + "'},'result':{'list':[" + entry + "]}}").replace('\'', '"');
    }

    /** Registers a receiver as the makeup screen does, broadcasts, and returns what it reported. */
    private static List<String> receive(Intent broadcast, boolean enabled, int pageIndex, String tab, boolean failOnEmpty) {
        Recorder recorder = new Recorder();
        JsonDataReceiver receiver = new JsonDataReceiver(0, recorder, enabled, pageIndex, tab, failOnEmpty);
        app().registerReceiver(receiver, new IntentFilter(app().getString(PartnerAppStandIn.ANSWER_ACTION_ID)));
        // A request goes through PartnerAppStandIn, which sends the answer back; an answer intent,
        // as at the "both" case, reaches the receiver directly.
        app().sendBroadcast(broadcast);
        // Delivers both the request and the answer broadcast before the calls are read.
        idle();
        // Unregistering keeps this receiver from hearing the answers to the next receive() call.
        app().unregisterReceiver(receiver);
        return recorder.calls;
    }

    private static List<String> calls(String... calls) {
        return Arrays.asList(calls);
    }

    private static String last(List<String> calls) {
        assertEquals(1, calls.size());
        // Returns the text after the last space, which is the isMoreRead flag, after checking
        // there was exactly one call.
        return calls.get(0).substring(calls.get(0).lastIndexOf(' ') + 1);
    }

    private static class Recorder implements OnDataForCocoPPaListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onDataForCocoPPaListener(ArrayList<String> url, ArrayList<String> full, ArrayList<Integer> height,
                boolean isMoreRead, String tag) {
            // Heights print as a list, as in "[960, 1136]".
            calls.add(tag + " " + names(url) + " " + names(full) + " " + height + " " + isMoreRead);
        }

        @Override
        public void onDataForCocoPPaListener(ArrayList<String> url, ArrayList<String> full, ArrayList<Integer> height,
                boolean isMoreRead) {
            onDataForCocoPPaListener(url, full, height, isMoreRead, "untagged");
        }

        @Override
        public void onDataForCocoPPaListener(boolean cutOff) {
            calls.add(cutOff ? "cut off" : "fail");
        }

        private static List<String> names(List<String> urls) {
            List<String> names = new ArrayList<>();
            for (String url : urls) {
                // Keeps only the part after the last '/', so the expected strings do not depend on
                // the image server's port.
                names.add(url.substring(url.lastIndexOf('/') + 1));
            }
            return names;
        }
    }
}
