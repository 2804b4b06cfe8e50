/*
 * Asks the host to load a page for a tab after delay milliseconds.
 */
package jp.obtenor.app.cocoppa_pot.select;

public interface OnFragmentScrollListener {
	void onScrollEnd(int page, OnNotifyListener listener,NoLikeListener noLikeListener,final String tag,int delay,boolean flag);
}
