/*
 * Negative-button handler for the default-icon confirmation in CocoppaMakeupActivity: it ends that
 * activity without storing anything.
 */
package jp.obtenor.app.cocoppa_pot.dialog.makeup;

import android.content.DialogInterface;

class CancelIconListener implements DialogInterface.OnClickListener {
    
    final CocoppaMakeupActivity activity;
    
    CancelIconListener(CocoppaMakeupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
