/*
 * Handles the dialog's positive button: passes true to the host activity chosen by the "activity"
 * argument, then dismisses the dialog.
 */
package jp.obtenor.app.cocoppa_pot.dialog;

import android.view.View;

import jp.obtenor.app.cocoppa_pot.select.MakeupActivity;
import jp.obtenor.app.cocoppa_pot.setting.SettingActivity;

class SelectShapePositiveListener implements View.OnClickListener {
    
    final SelectShapeDialog fragment;
    
    SelectShapePositiveListener(SelectShapeDialog fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        // Same dispatch as the negative listener, with true in place of false. The host type must
        // match the argument, or the cast throws ClassCastException.
        if (fragment.getArguments().getString("activity").equals("makeup")) {
            ((MakeupActivity) fragment.getActivity()).setButtonImage(true);
        } else {
            ((SettingActivity) fragment.getActivity()).saveButtonShape(true);
        }
        fragment.dismiss();
    }
}
