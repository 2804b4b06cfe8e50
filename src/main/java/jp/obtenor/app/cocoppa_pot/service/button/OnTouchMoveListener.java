package jp.obtenor.app.cocoppa_pot.service.button;

/**
 * Receives the position while dragging; MoveViewListener calls it on every ACTION_MOVE, not on
 * touch up.
 */
public interface OnTouchUpListener {
	/**
	 * ドラッグ中の座標を知らせる
	 */
	void onTouchUpListener(int posX, int posY);
}
