/*
 * Builds a full-screen, transparent, title-less dialog from install_dialog with one button wired
 * to InstallButtonListener. That listener takes its tracking action and label from the arguments
 * set in newInstance. Unlike SelectShapeDialog, this dialog can be closed with back or an outside
 * touch. onCancel then only dismisses, so no tracking event is sent on that path. Any dismissal
 * finishes the host when it is CocoppaInstallActivity.
 */
package jp.obtenor.app.cocoppa_pot.dialog.install;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import jp.obtenor.app.cocoppa_pot.R;

public class InstallDialog extends DialogFragment {
    /**
     * Both strings travel in the fragment arguments, so they survive recreation and are read by
     * the listener only at click time.
     */
    public static InstallDialog newInstance(String action, String label) {
        InstallDialog fragment = new InstallDialog();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        //インストールをキャンセルした場合でもトラッキングはしない
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        //デフォルトのタイトル非表示
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //カスタムの View(XMLで定義したもの）を追加
        dialog.setContentView(R.layout.install_dialog);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        //Dialogの背景を透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.positive_button).setOnClickListener(new InstallButtonListener(this));
        // Cancelling here leads to onCancel, which skips tracking, while the button path tracks.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            final Activity activity = getActivity();
            // This is an exact class comparison: any other host activity stays open, and a failed
            // class lookup is ignored.
            if (activity != null && getActivity().getClass() == Class.forName("jp.obtenor.app.cocoppa_pot.dialog.install.CocoppaInstallActivity")) {
                activity.finish();
            }
        } catch (ClassNotFoundException ex) {
            
        }
    }
}
