/*
 * Handles the dialog's negative button: passes false to the host activity chosen by the "activity"
 * argument, then dismisses the dialog.
 */
package jp.obtenor.app.cocoppa_pot.dialog;

import android.view.View;

import jp.obtenor.app.cocoppa_pot.select.MakeupActivity;
import jp.obtenor.app.cocoppa_pot.setting.SettingActivity;

class SelectShapeNegativeListener implements View.OnClickListener {
    
    final SelectShapeDialog fragment;
    
    SelectShapeNegativeListener(SelectShapeDialog fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        // "makeup" means the host must be a MakeupActivity and any other value means a
        // SettingActivity. A host of another type throws ClassCastException here.
        if (fragment.getArguments().getString("activity").equals("makeup")) {
            ((MakeupActivity) fragment.getActivity()).setButtonImage(false);
        } else {
            ((SettingActivity) fragment.getActivity()).saveButtonShape(false);
        }
        fragment.dismiss();
    }
}
