/*
 * Passes each broadcast's "path" extra to the listener given at construction. The broadcast must
 * carry extras, or getExtras() returns null.
 */
package jp.obtenor.app.cocoppa_pot.select;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MakeupBroadcastReceiver extends BroadcastReceiver{

	private OnMakeUpButtonListener listener;

	public MakeupBroadcastReceiver(OnMakeUpButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.onMakeUpButtonListener(intent.getExtras().getString("path"));
	}


}
