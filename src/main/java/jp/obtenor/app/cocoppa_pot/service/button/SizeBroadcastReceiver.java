/*
 * Passes the integer extra "size" of each received broadcast straight to the SizeListener given in
 * the constructor; a missing key gives 0 from Bundle.getInt.
 */
package jp.obtenor.app.cocoppa_pot.service.button;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ボタンサイズの変更をブロードキャストで受け取る
 */
public class SizeBroadcastReceiver extends BroadcastReceiver {
    private SizeListener listener;

    // コンストラクタ
    public SizeBroadcastReceiver(SizeListener listener){
        this.listener = listener;
    }

    // ブロードキャスト受信時の処理
    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onSetSizeListener(intent.getExtras().getInt("size"));
    }
}
