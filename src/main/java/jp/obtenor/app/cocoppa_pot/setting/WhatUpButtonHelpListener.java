/*
 * Shows SettingActivity's image dialog explaining the button option, passing the title and message
 * string resources and the help_botton drawable.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.view.View;

import jp.obtenor.app.cocoppa_pot.R;

class WhatUpButtonHelpListener implements View.OnClickListener {
    final SettingActivity activity;

    WhatUpButtonHelpListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.showImageDialog(R.string.dialog_what_up_button, R.string.dialog_what_up_button_message,
                R.drawable.help_botton);
    }
}
