/*
 * STAND-IN, for tests and the start only (test-source root stubs/; the app never holds it).
 * It plays the partner app's side of the makeup screen's data broadcasts: it hears the request
 * (action in string 2131034158, extras "get_data_mode" and "page_num") and answers with the
 * action in string 2131034159, extra "key_like" (modes 0, 1) or "key_rank" (modes 2, 3), holding
 * JSON {"user_data":{"login_token"},"result":{"list":[{"image","image_full","img_height",
 * "kisekae_flg"}]}} for the page asked, built only from the entries it is given. Image addresses
 * point at its PartnerImageServer on 127.0.0.1. It uses none of the app's classes.
 */
package jp.obtenor.stub.partner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PartnerAppStandIn extends BroadcastReceiver {

    /** Values of "get_data_mode". */
    public static final int LIKED_ICONS = 0, LIKED_WALLPAPERS = 1, ICON_RANKING = 2, WALLPAPER_RANKING = 3;
    /** The app's string resources holding the request and answer actions (normal carrier). */
    public static final int REQUEST_ACTION_ID = 2131034158, ANSWER_ACTION_ID = 2131034159;
    public static final int PAGE_SIZE = 60;

    private static class Entry {
        final File image, imageFull;
        final int height, kisekaeFlg;

        Entry(File image, File imageFull, int height, int kisekaeFlg) {
            this.image = image;
            this.imageFull = imageFull;
            this.height = height;
            this.kisekaeFlg = kisekaeFlg;
        }
    }

    private final List<List<Entry>> lists = new ArrayList<>();
    private final PartnerImageServer server = new PartnerImageServer();
    private final List<int[]> requests = new ArrayList<>();
    private boolean loggedIn = true;
    private final String loginToken = "stand-in-login-token";
    private Context context;
    private String answerAction;

    public PartnerAppStandIn() {
        for (int mode = 0; mode < 4; mode++) {
            lists.add(new ArrayList<Entry>());
        }
    }

    /**
     * Appends an entry to a mode's list. imageFull null leaves "image_full" out of the JSON;
     * entries with kisekaeFlg other than 0 are sent but the app skips them.
     */
    public PartnerAppStandIn add(int mode, File image, File imageFull, int height, int kisekaeFlg) {
        lists.get(mode).add(new Entry(image, imageFull, height, kisekaeFlg));
        server.add(image);
        if (imageFull != null) {
            server.add(imageFull);
        }
        return this;
    }

    /** The same file as thumbnail and full image, kisekae_flg 0. */
    public PartnerAppStandIn add(int mode, File image, int height) {
        return add(mode, image, image, height, 0);
    }

    /** Logged out: login_token is "" and the liked lists (modes 0, 1) are empty; ranking still answers. */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /** Starts the image server and registers for the request action on the app's context. */
    public void start(Context appContext) throws IOException {
        server.start();
        context = appContext.getApplicationContext();
        answerAction = context.getString(ANSWER_ACTION_ID);
        context.registerReceiver(this, new IntentFilter(context.getString(REQUEST_ACTION_ID)),
                Context.RECEIVER_EXPORTED);
    }

    public void stop() {
        context.unregisterReceiver(this);
        server.stop();
    }

    public PartnerImageServer server() {
        return server;
    }

    /** Every request heard so far, as {get_data_mode, page_num}. */
    public synchronized List<int[]> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * page_num counts from 1, and 0 also means the first page: the app asks 0 first, then 2, 3, ...
     * as the grid scrolls, so each request gets the next 60 entries; the last page is shorter.
     */
    @Override
    public synchronized void onReceive(Context ignored, Intent intent) {
        int mode = intent.getIntExtra("get_data_mode", 0);
        int page = intent.getIntExtra("page_num", 0);
        requests.add(new int[] {mode, page});
        boolean liked = mode < ICON_RANKING;
        List<Entry> all = liked && !loggedIn ? new ArrayList<Entry>() : lists.get(mode);
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        int to = Math.min(from + PAGE_SIZE, all.size());
        try {
            JSONArray list = new JSONArray();
            for (int i = from; i < to; i++) {
                Entry entry = all.get(i);
                JSONObject item = new JSONObject();
                item.put("image", server.address(entry.image));
                if (entry.imageFull != null) {
                    item.put("image_full", server.address(entry.imageFull));
                }
                item.put("img_height", String.valueOf(entry.height));
                item.put("kisekae_flg", entry.kisekaeFlg);
                list.put(item);
            }
            JSONObject json = new JSONObject()
                    .put("user_data", new JSONObject().put("login_token", loggedIn ? loginToken : ""))
                    .put("result", new JSONObject().put("list", list));
            context.sendBroadcast(new Intent(answerAction).putExtra(liked ? "key_like" : "key_rank", json.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
