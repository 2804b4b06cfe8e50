/*
 * Cancel-button handler for the review dialog: it writes 0 to the "count" preference through the
 * editor shared with the dialog, commits synchronously, then dismisses, so ReviewDialogLauncher's
 * threshold check stays unmet until the count is raised again.
 */
package jp.obtenor.app.cocoppa_pot.dialog.review;

import android.content.SharedPreferences.Editor;
import android.view.View;

class ReviewCancelClickListener implements View.OnClickListener {

    final ReviewDialogFragment fragment;
    private final Editor editor;

    ReviewCancelClickListener(ReviewDialogFragment fragment, Editor editor) {
        this.fragment = fragment;
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        editor.putInt("count", 0);
        editor.commit();
        fragment.dismiss();
    }
}
