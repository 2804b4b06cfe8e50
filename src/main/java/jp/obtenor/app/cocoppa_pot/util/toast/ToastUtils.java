/*
 * Shows a short toast with a string resource, centered vertically unless POSITION_DEFAULT is
 * given.
 */
package jp.obtenor.app.cocoppa_pot.util.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void showMessage(Context context, int resId){
        showMessageAt(context, resId, POSITION_CENTER);
    }

    public static void showMessageAt(Context context, int resId, int position){
        // The toast is built with empty text and then given the resource id, so resId must name a
        // string.
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(resId);

        if(position != POSITION_DEFAULT)
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

        toast.show();
    }

    public static int POSITION_DEFAULT = 0;

    public static int POSITION_CENTER = 1;
}
