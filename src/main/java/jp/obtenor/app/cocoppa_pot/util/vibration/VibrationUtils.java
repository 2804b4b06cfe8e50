/*
 * Vibrates the device once for the given number of milliseconds through the system vibrator
 * service.
 */
package jp.obtenor.app.cocoppa_pot.util.vibration;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtils {

    public static void vibrate(Context context, int milliseconds) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

}
