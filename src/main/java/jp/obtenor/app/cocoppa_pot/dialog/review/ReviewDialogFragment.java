/*
 * Shows the review prompt as a title-less, full-screen dialog with a transparent background and
 * records the user's answer as "count" in the private "review" preferences. One Editor is built
 * per dialog and shared by the three button listeners: positive and negative store -1, and cancel
 * stores 0. A back press or outside touch also stores 0, through onCancel. On dismissal the host
 * is finished only when it is exactly ReviewDialogActivity, which exists just to carry this
 * dialog.
 */
package jp.obtenor.app.cocoppa_pot.dialog.review;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa_pot.R;

public class ReviewDialogFragment extends DialogFragment {

    public static ReviewDialogFragment newInstance() {
        return new ReviewDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.review_dialog);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Same preference file and key that ReviewDialogLauncher reads its threshold count from.
        SharedPreferences pref = getActivity().getSharedPreferences("review", Context.MODE_PRIVATE);
        Editor editor = pref.edit();

        dialog.findViewById(R.id.positive_button).setOnClickListener(new ReviewPositiveClickListener(this, editor));
        dialog.findViewById(R.id.cancel_button).setOnClickListener(new ReviewCancelClickListener(this, editor));
        dialog.findViewById(R.id.negative_button).setOnClickListener(new ReviewNegativeClickListener(this, editor));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A fresh editor is used here because the one handed to the button listeners is local to
        // onCreateDialog.
        SharedPreferences pref = getActivity().getSharedPreferences("review", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt("count", 0);
        editor.commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (getActivity() != null) {
            try {
                // Exact class comparison, so other hosts keep running after the dialog closes.
                if (getActivity().getClass() == Class.forName(ReviewDialogActivity.class.getName())) {
                    getActivity().finish();
                }
            } catch (ClassNotFoundException e) {
            }
        }
    }
}
