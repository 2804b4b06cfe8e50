/*
 * Static shortcuts that look up a string, drawable or integer by resource id from the context's
 * resources; an unknown id throws Resources.NotFoundException.
 */
package jp.obtenor.app.cocoppa_pot.util.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static int getInteger(Context context, int resId) {
        return context.getResources().getInteger(resId);
    }
}
