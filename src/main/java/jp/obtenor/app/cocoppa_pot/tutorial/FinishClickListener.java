/*
 * Closes the tutorial when its finish button is tapped, first storing "read" through
 * SharedPreferencesManager under "first" if that store still returns "NoData".
 */
package jp.obtenor.app.cocoppa_pot.tutorial;

import android.view.View;

import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;

class FinishClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    FinishClickListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SharedPreferencesManager manager = new SharedPreferencesManager(activity.getApplicationContext(), "first");
        if (manager.getJsonData().equals("NoData")) {
            manager.writeData("read");
        }
        activity.finish();
    }
}
