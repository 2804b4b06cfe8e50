/*
 * Starts ApplicationListActivity when its view is clicked, passing the boolean extra "back" set to
 * true; the SettingActivity is held only to build the intent and start the activity.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.content.Intent;
import android.view.View;

import jp.obtenor.app.cocoppa_pot.select.ApplicationListActivity;

class ApplicationListClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ApplicationListClickListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(activity.getApplicationContext(), ApplicationListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("back", true);
        activity.startActivity(intent);
    }
}
