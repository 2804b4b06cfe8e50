/*
 * Delivers a loaded page's preview URLs, full URLs and heights to one tab.
 */
package jp.obtenor.app.cocoppa_pot.select;

import java.util.ArrayList;

public interface OnNotifyListener {
	void onNotify(ArrayList<String> url ,ArrayList<String> full ,ArrayList<Integer> height,boolean isMoreRead);
}
