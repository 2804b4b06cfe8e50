/*
 * Positive-button handler for the review dialog: it builds a VIEW intent for this app's market
 * details URI and hands it, with the host activity, to PackageHelper.openStore. It then dismisses
 * the dialog and commits -1 as the review count, so ReviewDialogLauncher's threshold is not met
 * again while that value stays.
 */
package jp.obtenor.app.cocoppa_pot.dialog.review;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.view.View;

import jp.obtenor.app.cocoppa_pot.util.install.PackageHelper;

class ReviewPositiveClickListener implements View.OnClickListener {

    private final Editor editor;
    final ReviewDialogFragment fragment;

    ReviewPositiveClickListener(ReviewDialogFragment fragment, Editor editor) {
        this.fragment = fragment;
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        // GooglePlayを起動
        Uri uri = Uri.parse("market://details?id=jp.obtenor.app.cocoppa_pot");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageHelper.openStore(fragment.getActivity(), intent);

        fragment.dismiss();

        editor.putInt("count", -1);
        editor.commit();
    }
}
