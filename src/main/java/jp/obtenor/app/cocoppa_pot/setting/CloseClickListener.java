/*
 * Dismisses the colour picker dialog when its close button is tapped, without calling the pick
 * listener.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ColorPickerDialog dialog;

    CloseClickListener(final ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
