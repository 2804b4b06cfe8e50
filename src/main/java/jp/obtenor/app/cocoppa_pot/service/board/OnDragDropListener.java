/*
 * Callback fired once a deletable icon's long press starts grid drag mode.
 */
package jp.obtenor.app.cocoppa_pot.service.board;

/**
 * アイコンの並び替えを開始することを通知するリスナー
 * 
 *
 */
public interface OnDragDropListener {

	void onStartDragDropMode();
}
