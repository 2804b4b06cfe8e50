/*
 * Ties a seek bar to a clear setting. Every progress change is broadcast at once with action
 * "CLEAR_ACTION" and int extra "clear". The value is written to the given preferences manager as a
 * string only when the touch ends.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.content.Intent;
import android.widget.SeekBar;

import jp.obtenor.app.cocoppa_pot.data.SharedPreferencesManager;

class ClearSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final SettingActivity activity;
    private final SharedPreferencesManager preferencesManager;

    ClearSeekBarListener(final SettingActivity activity,
            final SharedPreferencesManager preferencesManager) {
        this.activity = activity;
        this.preferencesManager = preferencesManager;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // fromUser is not checked, so a setProgress call from code also broadcasts.
        Intent intent = new Intent();
        intent.setAction("CLEAR_ACTION");
        intent.putExtra("clear", progress);
        activity.getBaseContext().sendBroadcast(intent);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

        // Saving here gives one write per drag, not one per step; for example, progress 40 is
        // stored as "40".
        preferencesManager.writeData(String.valueOf(seekBar.getProgress()));
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }
}
