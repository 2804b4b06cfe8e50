/*
 * Receives MakeupActivity's dataMode when a tab1 reply reports setNoLike false.
 */
package jp.obtenor.app.cocoppa_pot.select;

public interface NoLikeListener {

	void onNoLikeNotify(String dataMode);
}
