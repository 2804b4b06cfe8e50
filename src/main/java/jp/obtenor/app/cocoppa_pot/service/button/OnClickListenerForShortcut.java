package jp.obtenor.app.cocoppa_pot.service.button;

/**
 * Callback for a shortcut tap that carries the package name and the class name.
 */
public interface OnClickListenerForShortcut {
	void onClickListenerForShortcut(String packageName, String className);
}
