/*
 * Shows SettingActivity's image dialog explaining the board option, passing the title and message
 * string resources and the help_board drawable.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.view.View;

import jp.obtenor.app.cocoppa_pot.R;

class WhatUpBoardHelpListener implements View.OnClickListener {
    final SettingActivity activity;

    WhatUpBoardHelpListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.showImageDialog(R.string.dialog_what_up_board, R.string.dialog_what_up_board_message,
                R.drawable.help_board);
    }
}
