/*
 * Application that owns one Google Analytics tracker, built on first request; AnalyticsTracker
 * casts the application to this class to reach it.
 */
package jp.obtenor.app.cocoppa_pot.util.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics のトラッカーを保持する Application
 *
 */
public class AnalyticsApp extends Application {
    public static int launchCount = 0;

    /**
     * トラッカー
     */
    private Tracker tracker;

    /**
     * トラッカーを取得するメソッド
     * @return Tracker
     */
    public synchronized Tracker getTracker() {
        // Synchronized so concurrent first calls still create a single tracker.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");
        }

        return tracker;
    }
}
