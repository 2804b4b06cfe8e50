package jp.obtenor.app.cocoppa_pot.service.notify;

import android.app.Notification;

/**
 * Gets the rebuilt notification after each toggle from the notification.
 */
public interface OnNotificationListener {
	/**
	 * 再構築された通知を受け取る
	 * @param isVisible Potが表示されているか否か
	 * @param notification 再構築された通知
	 */
	void onNotificationListener(boolean isVisible, Notification notification);
}
