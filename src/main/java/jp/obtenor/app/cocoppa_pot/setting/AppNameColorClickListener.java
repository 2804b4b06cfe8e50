package jp.obtenor.app.cocoppa_pot.setting;

import android.view.View;

/**
 * Opens the colour picker for the app name colour; the chosen colour is handled by
 * InstallColorPickListener.
 */
class InstallClickListener implements View.OnClickListener {
    final SettingActivity activity;

    InstallClickListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The "install" tag names this dialog in the fragment manager.
        new ColorPickerDialog(new InstallColorPickListener(this)).show(activity.getSupportFragmentManager(),
                "install");
    }
}
