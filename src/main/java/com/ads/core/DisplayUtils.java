/*
 * Converts between density-independent pixels and physical pixels using the activity's display
 * density.
 */
package com.ads.core;

import android.app.Activity;

public class DisplayUtils {
	
	public static int toPixels(final Activity activity, final int dp){
		final float scale = activity.getResources().getDisplayMetrics().density;
	    // The cast truncates: at density 1.5, 3 dp gives 4.5 and returns 4.
	    return (int)(scale * dp);
	}
	
	public static int toDp(final Activity activity, final int pixels){
		final float scale = activity.getResources().getDisplayMetrics().density;
	    return (int)(pixels / scale);
	}

}
