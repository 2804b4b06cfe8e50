/*
 * Callback taking a page index and an icon index; GridViewAdapter implements it to delete an icon.
 */
package jp.obtenor.app.cocoppa_pot.service.board;

/**
 * ショートカットアイコンを削除した際に通知するリスナー
 * 
 *
 */
public interface OnDeleteShortcutListener {

	void onDeleteShortcut(int pageIndex, int index);
}
