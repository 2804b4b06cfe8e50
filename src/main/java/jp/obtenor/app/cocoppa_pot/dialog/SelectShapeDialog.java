/*
 * Shows a full-screen, transparent, title-less dialog from the select_shape_dialog layout with two
 * buttons. SelectShapePositiveListener and SelectShapeNegativeListener report a true or false
 * choice back to the host activity. The "activity" argument set in newInstance tells those
 * listeners which host type to cast to. Back presses and outside touches do not close the dialog,
 * so the buttons are the way out. On dismissal the host is finished only when it is
 * CocoppaInstallActivity.
 */
package jp.obtenor.app.cocoppa_pot.dialog;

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

public class SelectShapeDialog extends DialogFragment {
    /**
     * The activity string lives in the fragment arguments, so it is still there after recreation.
     * The listeners compare it with "makeup" and treat any other value as the settings screen.
     */
    public static SelectShapeDialog newInstance(String activity) {
        SelectShapeDialog fragment = new SelectShapeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("activity", activity);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        //デフォルトのタイトル非表示
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //カスタムの View(XMLで定義したもの）を追加
        dialog.setContentView(R.layout.select_shape_dialog);

        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        
        //Dialogの背景を透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.positive_button).setOnClickListener(new SelectShapePositiveListener(this));
        dialog.findViewById(R.id.negative_button).setOnClickListener(new SelectShapeNegativeListener(this));

        // Together with the outside-touch setting below, this leaves only the two buttons to close
        // the dialog.
        dialog.setCancelable(false);
        
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            final Activity activity = getActivity();
            // This compares the exact runtime class, so a subclass of CocoppaInstallActivity is
            // not finished. If the class cannot be loaded, the exception is swallowed and nothing
            // is finished.
            if (activity != null && getActivity().getClass() == Class.forName("jp.obtenor.app.cocoppa_pot.dialog.install.CocoppaInstallActivity")) {
                activity.finish();
            }
        } catch (ClassNotFoundException ex) {
            
        }
    }
}
