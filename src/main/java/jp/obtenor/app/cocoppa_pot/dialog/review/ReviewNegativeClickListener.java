/*
 * Negative-button handler for the review dialog: it dismisses the dialog, then commits -1 as the
 * review count, which keeps ReviewDialogLauncher's count >= 10 check false while that value stays.
 */
package jp.obtenor.app.cocoppa_pot.dialog.review;

import android.content.SharedPreferences.Editor;
import android.view.View;

class ReviewNegativeClickListener implements View.OnClickListener {

    final ReviewDialogFragment fragment;
    private final Editor editor;

    ReviewNegativeClickListener(ReviewDialogFragment fragment, Editor editor) {
        this.fragment = fragment;
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        editor.putInt("count", -1);
        editor.commit();
    }
}
