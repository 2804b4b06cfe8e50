/*
 * Callback that receives the integer SizeBroadcastReceiver reads from the "size" extra.
 */
package jp.obtenor.app.cocoppa_pot.service.button;

public interface SizeListener {
	void onSetSizeListener(int size);
}
