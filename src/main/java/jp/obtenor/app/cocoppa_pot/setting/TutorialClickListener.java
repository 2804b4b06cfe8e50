/*
 * Starts TutorialActivity from the application context when clicked, setting
 * FLAG_ACTIVITY_NEW_TASK and adding no extras, unlike the web view and application list listeners.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.content.Intent;
import android.view.View;

import jp.obtenor.app.cocoppa_pot.tutorial.TutorialActivity;

class TutorialClickListener implements View.OnClickListener {
    final SettingActivity activity;

    TutorialClickListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(activity.getApplicationContext(), TutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
