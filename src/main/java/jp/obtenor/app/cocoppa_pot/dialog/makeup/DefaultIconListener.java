/*
 * Yes-button handler for the default-icon confirmation. It stores a null icon path with the
 * default label for the activity's packageName through IconDataManager, then finishes the
 * activity.
 */
package jp.obtenor.app.cocoppa_pot.dialog.makeup;

import android.content.DialogInterface;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.data.IconDataManager;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;

class DefaultIconListener implements DialogInterface.OnClickListener {
    
    final CocoppaMakeupActivity activity;
    
    DefaultIconListener(CocoppaMakeupActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IconDataManager.setCocoppaIconPath(null, activity.getApplication(), 
                ResourceUtils.getString(activity.getApplication(), R.string.label_cocoppa_default), activity.packageName);
        activity.finish();
    }
}
