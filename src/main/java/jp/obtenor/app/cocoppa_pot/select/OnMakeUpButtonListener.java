/*
 * Receives the image path carried by a MakeupBroadcastReceiver broadcast.
 */
package jp.obtenor.app.cocoppa_pot.select;

public interface OnMakeUpButtonListener {
	void onMakeUpButtonListener(String path);
}
