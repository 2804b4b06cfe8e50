/*
 * Holds an app entry's title, package name, class name and icon, the icon kept as a Bitmap.
 */
package jp.obtenor.app.cocoppa_pot.select;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ItemApplicationList {
    public Bitmap mIcon;
    public String mPackageName;
    public String mClassName;
    public String mTitle;

    public ItemApplicationList(Context context, String title, String packageName, String className, Drawable icon) {
        // The icon must be a BitmapDrawable; any other Drawable makes this cast throw
        // ClassCastException.
        mIcon = ((BitmapDrawable) icon).getBitmap();
        mTitle = title;
        mPackageName = packageName;
        mClassName = className;
    }
}
