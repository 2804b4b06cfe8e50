/*
 * Acts on the option chosen in the board makeup item dialog. Position 0 opens the board makeup in
 * the external app, but only if the network is available and the app is installed. Position 1
 * starts a gallery pick, 2 launches the camera and 3 resets the board to its default.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import jp.obtenor.app.cocoppa_pot.ConnectionHelper;
import jp.obtenor.app.cocoppa_pot.dialog.makeup.ItemDialog;
import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;

class BoardMakeupListener implements ItemDialog.ItemSelectionListener {
    final SettingActivity activity;

    BoardMakeupListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickItem(final int position) {
        // Positions outside 0 to 3 match no case and do nothing.
        switch (position) {
        case 0: {
            boolean connected = ConnectionHelper.isNetworkAvailable(activity.getApplicationContext());
            // A missing network is reported before the install check, so an offline user never
            // sees the install prompt.
            if (connected) {
                if (PackageHelper.isCocoppaInstalled(activity.getApplication())) {
                    activity.openMakeup(1, "board");
                } else {
                    activity.showInstallCocoppaDialog();
                }
            } else {
                ConnectionHelper.showNetworkErrorDialog(activity.getSupportFragmentManager());
            }
            break;
        }
        case 1: {
            // The codes 3242 and 54382 differ from the button's 5643 and 5763, so each returned
            // result can be told apart.
            activity.requestGalleryPick(3242);
            break;
        }
        case 2: {
            activity.launchCamera(54382);
            break;
        }
        case 3: {
            activity.resetBoardDefault();
            break;
        }
        }
    }

    /**
     * Cancelling the dialog does nothing.
     */
    @Override
    public void onCancel() {

    }
}
