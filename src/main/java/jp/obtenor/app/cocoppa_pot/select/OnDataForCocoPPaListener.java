/*
 * Reply callbacks for a data request: page lists tagged by tab, an untagged variant, and a
 * flag-only reply. MakeupActivity implements all three.
 */
package jp.obtenor.app.cocoppa_pot.select;

import java.util.ArrayList;

public interface OnDataForCocoPPaListener {
	void onDataForCocoPPaListener(ArrayList<String> url ,ArrayList<String> full ,ArrayList<Integer> height,boolean isMoreRead,String tag);
	void onDataForCocoPPaListener(ArrayList<String> url ,ArrayList<String> full ,ArrayList<Integer> height,boolean isMoreRead);
	void onDataForCocoPPaListener(boolean cutOff);
}
