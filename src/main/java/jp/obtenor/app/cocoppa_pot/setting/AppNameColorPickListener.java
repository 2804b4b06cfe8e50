/*
 * Receives the colour chosen in the colour picker opened for the app name, stores its code through
 * a SharedPreferencesManager created with "app_name_color" and shows a confirmation toast,
 * reaching the context through the click listener that opened the dialog.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;
import jp.obtenor.app.cocoppa_pot.util.toast.ToastUtils;
import jp.obtenor.app.cocoppa_pot.view.ColorItem;

class AppNameColorPickListener implements ColorPickerDialog.ColorPickListener {
    final AppNameColorClickListener parentListener;

    AppNameColorPickListener(final AppNameColorClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onColorPicked(final ColorItem item) {

        SharedPreferencesManager pM = new SharedPreferencesManager(parentListener.activity.activity,
                "app_name_color");
        // Codes from ColorPickerDialog carry no leading '#', so the stored value looks like
        // "47afff".
        pM.writeData(item.colorCode);
        ToastUtils.showMessage(parentListener.activity.activity, R.string.change_appname_color);
    }
}
