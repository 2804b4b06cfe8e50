/*
 * Opens WebViewActivity with mode "help" on click, building the intent from the application
 * context with FLAG_ACTIVITY_NEW_TASK, the same pattern as the Cocoppa and tutorial listeners.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.content.Intent;
import android.view.View;

import jp.obtenor.app.cocoppa_pot.WebViewActivity;

class HelpClickListener implements View.OnClickListener {
    final SettingActivity activity;

    HelpClickListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mode", "help");
        activity.startActivity(intent);
    }
}
