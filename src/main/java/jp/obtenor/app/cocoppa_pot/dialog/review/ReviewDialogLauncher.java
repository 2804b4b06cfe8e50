/*
 * Reads "count" from the "review" preferences, defaulting to 0, and starts ReviewDialogActivity
 * when it is at least minCount; otherwise it only shows the setup toast.
 */
package jp.obtenor.app.cocoppa_pot.dialog.review;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.util.toast.ToastUtils;

public class ReviewDialogLauncher {

    /**
     * 10; the -1 stored after the positive or negative answer always stays below it.
     */
    private static int minCount = 10;

    public static void launchReviewDialog(Application context, FragmentManager manager){
        SharedPreferences pref = context.getSharedPreferences("review", Context.MODE_PRIVATE);
        int count = pref.getInt("count", 0);

        if (count >= minCount) {
            Intent intent = new Intent(context, ReviewDialogActivity.class);
            // NEW_TASK is needed because the start comes from an Application context, not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            ToastUtils.showMessage(context, R.string.dialog_message_setup);
        }
    }
}
