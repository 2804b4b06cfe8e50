package jp.obtenor.app.cocoppa_pot;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;

import jp.obtenor.app.cocoppa_pot.dialog.network.NetworkDialogFragment;

/**
 * Answers whether the device has a network connection, and shows the network error dialog when it
 * has none.
 */
public class ConnectionHelper {

    /**
     * OFF means there is no connection.
     */
    public enum ServiceState {
        ON, OFF
    }

    public static ServiceState getServiceState(Context context) {
        return isNetworkAvailable(context) ? ServiceState.ON : ServiceState.OFF;
    }

    /**
     * True while the active network is connected; false when there is no active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNetworkErrorDialog(FragmentManager manager) {
        new NetworkDialogFragment().show(manager, "network");
    }
}
