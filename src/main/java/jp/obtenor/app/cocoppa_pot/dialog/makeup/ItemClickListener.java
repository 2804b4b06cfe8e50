/*
 * Forwards a list tap to onClickItem with the tapped position, dismissing the dialog first. The
 * position is the index into the items array given to ItemDialog.show.
 */
package jp.obtenor.app.cocoppa_pot.dialog.makeup;

import android.content.DialogInterface;

class ItemClickListener implements DialogInterface.OnClickListener {
    
    private final ItemDialog.ItemSelectionListener listener;
    
    ItemClickListener(ItemDialog.ItemSelectionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.onClickItem(which);
    }
}
