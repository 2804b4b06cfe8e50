/*
 * Forwards a dialog cancel to the listener's onCancel. Both ItemDialog and the default-icon
 * confirmation use it; in CocoppaMakeupActivity the call finishes the activity.
 */
package jp.obtenor.app.cocoppa_pot.dialog.makeup;

import android.content.DialogInterface;

class ItemCancelListener implements DialogInterface.OnCancelListener {
    
    private final ItemDialog.ItemSelectionListener listener;
    
    ItemCancelListener(ItemDialog.ItemSelectionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onCancel();
    }
}
