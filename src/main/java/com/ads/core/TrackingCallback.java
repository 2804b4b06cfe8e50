/*
 * Receives the encrypted advertising id from fetchAdId and opens the ad URL, directly when no id
 * is available and otherwise through buildTrackingUrl, which may still return the plain URL.
 */
package com.ads.core;

import android.content.Context;

final class TrackingCallback implements AdIdUtils.IdCallback {
    final Context context;
    final String action;
    final String url;
    final String type;
    final String appId;
    final int spotId;

    TrackingCallback(Context context, String action, String url, String type, String appId, int spotId) {
        this.context = context;
        this.action = action;
        this.url = url;
        this.type = type;
        this.appId = appId;
        this.spotId = spotId;
    }

    @Override
    public void onIdFetched(final String advertisingId) {

        // Null covers a missing Play services library, limited ad tracking, and a failed fetch or
        // encryption.
        if (advertisingId == null) {
            ActionTracker.openUrl(context, action, url, type);
        } else {
            String targetUrl = ActionTracker.buildTrackingUrl(context, url, appId, spotId, advertisingId);
            ActionTracker.openUrl(context, action, targetUrl, type);
        }
    }
}
