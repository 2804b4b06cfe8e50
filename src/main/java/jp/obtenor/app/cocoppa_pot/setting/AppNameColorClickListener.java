package jp.obtenor.app.cocoppa_pot.setting;

import android.view.View;

/**
 * Opens the colour picker for the app name colour; the chosen colour is handled by
 * AppNameColorPickListener.
 */
class AppNameColorClickListener implements View.OnClickListener {
    final SettingActivity activity;

    AppNameColorClickListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The "install" tag names this dialog in the fragment manager.
        new ColorPickerDialog(new AppNameColorPickListener(this)).show(activity.getSupportFragmentManager(),
                "install");
    }
}
