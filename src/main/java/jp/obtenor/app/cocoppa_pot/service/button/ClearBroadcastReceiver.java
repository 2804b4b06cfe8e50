/*
 * Relays the integer extra "clear" of each received broadcast to the ClearListener given at
 * construction; the receiver keeps no other state, so each broadcast becomes one listener call.
 */
package jp.obtenor.app.cocoppa_pot.service.button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearBroadcastReceiver extends BroadcastReceiver
{
    private ClearListener listener;

    // コンストラクタ
    public ClearBroadcastReceiver(ClearListener listener){
        this.listener = listener;
    }

    // ブロードキャスト受信時の処理
    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onSetClearListener(intent.getExtras().getInt("clear"));
    }
}
