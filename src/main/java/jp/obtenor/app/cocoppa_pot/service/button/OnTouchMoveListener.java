package jp.obtenor.app.cocoppa_pot.service.button;

/**
 * Receives the position while dragging; MoveViewListener calls it on every ACTION_MOVE.
 */
public interface OnTouchMoveListener {
	/**
	 * ドラッグ中の座標を知らせる
	 */
	void onTouchMoveListener(int posX, int posY);
}
