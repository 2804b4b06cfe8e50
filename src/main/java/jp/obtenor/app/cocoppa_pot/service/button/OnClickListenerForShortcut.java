package jp.obtenor.app.cocoppa_pot.service.button;

/**
 * Callback for a shortcut tap that carries the action string and the title.
 */
public interface OnClickListenerForShortcut {
	void onClickListenerForShortcut(String action, String title);
}
