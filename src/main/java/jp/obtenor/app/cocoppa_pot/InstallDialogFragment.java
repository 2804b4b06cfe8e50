/*
 * Builds a borderless full-screen dialog from a layout and fills its title, message and picture
 * from the fragment's arguments when the dialog is created. The positive button dismisses it.
 * newInstance sets no arguments, so the caller must call setArguments before showing it.
 */
package jp.obtenor.app.cocoppa_pot;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a title, a message and a picture. The caller sets the arguments "title_text" and
 * "message_text" (string ids) and "image_id" (a drawable id).
 */
public class InstallDialogFragment extends DialogFragment {
    public static InstallDialogFragment newInstance() {
        return new InstallDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        //デフォルトのタイトル非表示
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The content is set after requestFeature, because Android only accepts a window feature
        // request before content is added.
        dialog.setContentView(R.layout.dialog_install_image);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        //Dialogの背景を透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // getInt gives 0 for a missing key, and 0 is no resource id, so each of the three keys
        // must be set.
        Bundle bundle = getArguments();
        ((TextView) dialog.findViewById(R.id.title)).setText(bundle.getInt("title_text"));
        ((TextView) dialog.findViewById(R.id.message)).setText(bundle.getInt("message_text"));
        ((ImageView) dialog.findViewById(R.id.image)).setImageResource(bundle.getInt("image_id"));

        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing through the fragment, not the dialog, also removes the fragment from
                // its manager.
                dismiss();
            }
        });
        // Back and an outside touch close it too.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
