/*
 * Host activity with no layout of its own that shows an InstallDialog built from two string
 * resources, the tracking action and label. The dialog's onDismiss finishes this activity, so
 * closing the dialog in any way ends this screen.
 */
package jp.obtenor.app.cocoppa_pot.dialog.install;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.util.resource.ResourceUtils;

public class CocoppaInstallActivity extends FragmentActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = ResourceUtils.getString(this.getApplication(), R.string.action_install_cocoppa);
        String label    = ResourceUtils.getString(this.getApplication(), R.string.label_install_cocoppa_makeup);
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            InstallDialog.newInstance(action, label).show(getSupportFragmentManager(), "install");
        }
    }
}
