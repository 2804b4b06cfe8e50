/*
 * Toggles the Pot notification. Each broadcast carries isVisible, and the receiver reposts
 * notification 1, whose tap sends the same action back with the flag inverted, so successive taps
 * alternate. The content text is chosen from the received flag. The rebuilt Notification is also
 * handed to the OnNotificationListener together with that flag.
 */
package jp.obtenor.app.cocoppa_pot.service.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import jp.obtenor.app.cocoppa_pot.R;

/**
 * Potの表示を変更するための通知の動作
 *
 */

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private OnNotificationListener notificationListener;

    public NotificationBroadcastReceiver(OnNotificationListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	// 通知からの受け口
    	boolean isVisible = intent.getBooleanExtra("isVisible", false);
    	
    	// 通知の再構築
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("isVisible", !isVisible);
		broadcastIntent.setAction("POT_NOTIFICATION_ACTION");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);  
		
		mBuilder.setTicker(context.getResources().getString(R.string.app_name));
		if(isVisible)
		{
			mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
			mBuilder.setContentText(context.getResources().getString(R.string.tap_to_invisible));
	    }
		else
		{
			mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
			mBuilder.setContentText(context.getResources().getString(R.string.tap_to_visible));
		}
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon144));
		mBuilder.setSmallIcon(R.drawable.icon144);
		mBuilder.setOngoing(true);
		mBuilder.setAutoCancel(false);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 1, so the new
		// inverted extra is the one delivered. With ongoing true and autoCancel false, the
		// notification stays after a tap.
		mBuilder.setContentIntent(PendingIntent.getBroadcast(context, 1, broadcastIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing id 1 replaces the posted notification. The listener gets a second build() from
		// the same builder, along with the received flag rather than the inverted one.
		manager.notify(1, mBuilder.build());
		
		// 再構築した通知を渡す
		notificationListener.onNotificationListener(isVisible, mBuilder.build());
    }
}
