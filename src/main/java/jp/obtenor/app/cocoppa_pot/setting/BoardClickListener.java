/*
 * Handles a click on the board setting by asking SettingActivity to show its makeup dialog for the
 * R.id.setting_board entry.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.view.View;

import jp.obtenor.app.cocoppa_pot.R;

class BoardClickListener implements View.OnClickListener {

    final SettingActivity activity;

    BoardClickListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.showMakeupDialog(R.id.setting_board);
    }
}
