/*
 * A single callback that receives a clicked View for handling.
 */
package jp.obtenor.app.cocoppa_pot.select;

import android.view.View;

public interface OnClickListenerForAppList {
	void onClickListenerForIcon(final View v);
}
