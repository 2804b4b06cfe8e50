package jp.obtenor.app.cocoppa_pot.service.board;

/**
 * アイコンの並び替えを終了することを通知するリスナー
 * 
 *
 */
public interface OnDropListener {

	/**
	 * planMovement is the result of the overflow check run after the drop.
	 */
	void onDrop(boolean planMovement);

}
