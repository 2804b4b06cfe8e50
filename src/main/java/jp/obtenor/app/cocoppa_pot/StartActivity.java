package jp.obtenor.app.cocoppa_pot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.obtenor.app.cocoppa_pot.select.ApplicationListActivity;
import jp.obtenor.app.cocoppa_pot.setting.SettingActivity;

/**
 * The launcher. "next_activity_num" 1 (the board's add button) opens the application list; 0 or
 * no extra opens the settings screen. It then closes itself.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getIntent().getIntExtra("next_activity_num", 0) == 1) {
            intent = new Intent(this, ApplicationListActivity.class);
        } else {
            intent = new Intent(this, SettingActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
