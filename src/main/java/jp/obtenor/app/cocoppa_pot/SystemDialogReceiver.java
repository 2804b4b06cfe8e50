package jp.obtenor.app.cocoppa_pot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.obtenor.app.cocoppa_pot.service.LayerService;

/**
 * Registered by LayerService for ACTION_CLOSE_SYSTEM_DIALOGS (the home key, or another app coming
 * to the front); each broadcast takes the wake-wait dialog down.
 */
public class SystemDialogReceiver extends BroadcastReceiver {

    /**
     * Read by LayerService before it shows the wake-wait dialog. It is set once a receiver exists
     * to take that dialog down again.
     */
    public static boolean shouldShowWakeup = false;

    private LayerService service;

    public SystemDialogReceiver(LayerService service) {
        this.service = service;
        shouldShowWakeup = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.closeWaitDialog();
    }
}
