/*
 * Click handler that closes the network error dialog by calling dismiss on the fragment it was
 * built with.
 */
package jp.obtenor.app.cocoppa_pot.dialog.network;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final NetworkDialogFragment fragment;

    DismissClickListener(NetworkDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
