/*
 * Builds a title-less, full-screen dialog from the network_dialog layout, with a transparent
 * window background and a positive button that dismisses it. A back press or a touch outside
 * cancels it, and onCancel turns that cancel into a dismiss. onDismiss then finishes the host only
 * when the host is exactly NetworkDialogActivity, so that activity, which exists just to show this
 * dialog, closes with it while any other host stays open.
 */
package jp.obtenor.app.cocoppa_pot.dialog.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa_pot.R;

public class NetworkDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView adds content, or the
        // window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.network_dialog);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.positive_button).setOnClickListener(new DismissClickListener(this));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            Activity activity = getActivity();
            // Exact class match: a subclass of NetworkDialogActivity, or any other host, is left
            // running.
            if (activity != null && activity.getClass() == Class.forName(NetworkDialogActivity.class.getName())) {
                getActivity().finish();
            }
        } catch (ClassNotFoundException e) {
        }
    }
}
