package jp.obtenor.app.cocoppa_pot.dialog.review;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Exists only to show the review dialog; it is finished again when the dialog is dismissed.
 */
public class ReviewDialogActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            ReviewDialogFragment.newInstance().show(getSupportFragmentManager(), "");
        }
    }
}
