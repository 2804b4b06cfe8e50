/*
 * Opens ad click URLs with an Android intent, optionally routing them through a tracking redirect.
 * openWithTracking checks the link, app id and spot, then fetches the advertising id
 * asynchronously; TrackingCallback then calls buildTrackingUrl and openUrl. A timestamp in shared
 * preferences limits the redirect to once a week.
 */
package com.ads.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

public class ActionTracker {

	public static String buildTrackingUrl(final Context context, final String url, final String appId, final int spotId, final String advertisingId) {
		String trackedUrl = url;

		final long timeNow = System.currentTimeMillis();
		
		// The stored timestamp defaults to 0, so the first call always falls outside the one-week
		// window.
		final SharedPreferences prefs = context.getSharedPreferences("adstir_timestamp_last_track", Context.MODE_PRIVATE);
		final long timestampLastTracking = prefs.getLong("timestamp", 0);

		// Track at most once a week.
		if (timeNow - timestampLastTracking > 1000*60*60*24*7) {

			try{
				
				final String trackingStr = "https://tr.ad-stir.com/rd?uid_type=%s&uid=%s&app_id=%s&spot_no=%d&cb=%d&r=%s";
				// The original URL, the advertising id and the app id are URL-encoded into the
				// query, along with a random non-negative int.
				trackedUrl = String.format(Locale.getDefault(), trackingStr, "google", URLEncoder.encode(advertisingId, "UTF-8"), URLEncoder.encode(appId, "UTF-8"), spotId, new Random().nextInt(Integer.MAX_VALUE-1), URLEncoder.encode(url, "UTF-8"));
				
				// Redirects longer than 2048 characters fall back to the plain URL and leave the
				// timestamp unchanged, so the next call tries again.
				if (trackedUrl.length() > 2048) {
					trackedUrl = url;
				}
				else{
					Logger.debug(trackedUrl);
					prefs.edit().putLong("timestamp", timeNow).commit();
				}

			}
			catch(final Exception e){
				// Errors are logged, and the URL returned is whatever trackedUrl held at that
				// point.
				Logger.error(e);
			}
		}

		return trackedUrl;
	}

	public static final void openUrl(final Context context, final String action, final String url, final String type){
		try{
			final Intent intent = new Intent(action);
	    	if(type==null){
	    		intent.setData(Uri.parse(url));
	    	}else{
	    		intent.setDataAndType(Uri.parse(url),type);
	    	}
	    	
	    	// NEW_TASK is required for starting an activity from a context that may not be an
	    	// Activity.
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	context.startActivity(intent);
		}catch (final Exception e) {
			// Failures such as no activity matching the intent are only logged at debug level, and
			// nothing opens.
			Logger.debug(e);
		}
	}

	public static final void openWithTracking(final Context context, final String action, final String url, final String type, final String appId, final int spotId){

		// Only http or https links with an app id and a spot number of at least 1 go through
		// tracking; all others open directly without fetching the id.
		if(url!=null&&(url.startsWith("http://")||url.startsWith("https://"))&&appId != null && spotId >= 1){
			AdIdUtils.fetchAdId(context, new TrackingCallback(context, action, url, type, appId, spotId));
		}
		else {
			openUrl(context, action, url, type);
		}
	}
}
