/*
 * Callback that takes the integer ClearBroadcastReceiver reads from the "clear" extra.
 */
package jp.obtenor.app.cocoppa_pot.service.button;

public interface ClearListener {
    void onSetClearListener(int clear);
}
