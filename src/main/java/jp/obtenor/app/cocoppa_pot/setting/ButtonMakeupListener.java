/*
 * Acts on the option chosen in the button makeup item dialog, which has one more entry than the
 * board's. Positions 0 and 1 both open the button makeup, with first argument 0 or 1, after the
 * same network and install checks. Position 2 picks from the gallery, 3 launches the camera and 4
 * restores the default button.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import jp.obtenor.app.cocoppa_pot.ConnectionHelper;
import jp.obtenor.app.cocoppa_pot.dialog.makeup.ItemDialog;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;

class ButtonMakeupListener implements ItemDialog.ItemSelectionListener {
    final SettingActivity activity;

    ButtonMakeupListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickItem(final int position) {
        switch (position) {
        case 0: {
            boolean connected = ConnectionHelper.isNetworkAvailable(activity.getApplicationContext());
            // When offline, only the network error dialog is shown; the install check and
            // openMakeup are skipped.
            if (connected) {
                if (PackageHelper.isCocoppaInstalled(activity.getApplication())) {
                    activity.openMakeup(0, "button");
                } else {
                    activity.showInstallCocoppaDialog();
                }
            } else {
                ConnectionHelper.showNetworkErrorDialog(activity.getSupportFragmentManager());
            }
            break;
        }
        case 1: {
            boolean connected = ConnectionHelper.isNetworkAvailable(activity.getApplicationContext());
            if (connected) {
                if (PackageHelper.isCocoppaInstalled(activity.getApplication())) {
                    activity.openMakeup(1, "button");
                } else {
                    activity.showInstallCocoppaDialog();
                }
            } else {
                ConnectionHelper.showNetworkErrorDialog(activity.getSupportFragmentManager());
            }
            break;
        }
        case 2: {
            // The request codes 5643 and 5763 differ from the board flow's 3242 and 54382, so each
            // result can be traced to the button flow.
            activity.requestGalleryPick(5643);
            break;
        }
        case 3: {
            activity.launchCamera(5763);
            break;
        }
        // Any position above 4 matches no case and is ignored.
        case 4: {
            activity.resetButtonDefault();
            break;
        }
        }
    }

    @Override
    public void onCancel() {

    }
}
