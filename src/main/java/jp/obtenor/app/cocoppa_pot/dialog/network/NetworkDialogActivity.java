/*
 * Activity that, on each creation, asks ConnectionHelper to show the network error dialog through
 * its support fragment manager; NetworkDialogFragment finishes this exact activity class when its
 * dialog is dismissed.
 */
package jp.obtenor.app.cocoppa_pot.dialog.network;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.obtenor.app.cocoppa_pot.ConnectionHelper;

public class NetworkDialogActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectionHelper.showNetworkErrorDialog(getSupportFragmentManager());
    }
}
