package jp.obtenor.app.cocoppa_pot.util.analytics;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * アナリティクストラッカー
 *
 */
public class AnalyticsTracker {

    /**
     * コンストラクタ
     */
    public AnalyticsTracker() {
    }

    /**
     * Analytics にスクリーン名を送信します。
     * @param screenName スクリーン名
     */
    public static void sendScreenView(Application app, String screenName) {
        // app must be an AnalyticsApp, or the cast throws ClassCastException.
        Tracker tracker =  ((AnalyticsApp) app).getTracker();
        // Set screen name.
        tracker.setScreenName(screenName);

        // Send a screen view.
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Analytics にイベントを送信します。
     * @param category カテゴリ名
     * @param action アクション名
     * @param label 補足ラベル名
     */
    public static void sendEvent(Application app, String category,
                                 String action, String label) {
        // All events go through the same shared tracker. The screen name set earlier remains on
        // the tracker for later hits.
        Tracker tracker =  ((AnalyticsApp) app).getTracker();

        // Send an event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
