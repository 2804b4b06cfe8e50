/*
 * Shows a fixed set of colours in a grid dialog and hands the tapped colour to the
 * ColorPickListener given to the constructor. onCreateDialog builds the window, hides the
 * staggered grid in favour of the plain GridView and turns each code in colorCodes into a
 * ColorItem. It then binds the items through a ColorAdapter that reports back to onColorSelected,
 * which passes the item on and dismisses. The close button dismisses without a pick.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.view.ColorItem;

@SuppressLint("ValidFragment")
public class ColorPickerDialog extends DialogFragment implements ColorAdapter.OnColorSelectedListener {

    private ArrayList<ColorItem> colors;
    private ColorPickListener listener = null;

    @SuppressLint("ValidFragment")
    public ColorPickerDialog(final ColorPickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onColorSelected(final ColorItem item) {
        listener.onColorPicked(item);
        this.dismiss();
    }

    private GridView gridView;
    private ColorAdapter colorAdapter;
    /**
     * Codes omit the '#', which ColorAdapter adds when parsing; each code's list position becomes
     * its item's index, from 0 to 9.
     */
    private List<String> colorCodes = Arrays.asList("fa90a7", "ffb20d", "47afff", "ff0d0d", "b579ff",
            "19d700", "ffe400", "a54a00", "ffffff", "000000");

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // requestFeature must come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_color);
        // The transparent window background replaces the default dialog background, so only the
        // layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        colors = new ArrayList<ColorItem>();
        Button close = dialog.findViewById(R.id.close_btn);
        close.setOnClickListener(new CloseClickListener(this));
        StaggeredGridView gridViewS = dialog.findViewById(R.id.gridview_s);
        gridViewS.setVisibility(View.GONE);
        gridView = dialog.findViewById(R.id.gridview);
        gridView.setVisibility(View.VISIBLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // For example, a display 1080 pixels wide gives a dialog 1026 pixels wide.
        wlp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        wlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wlp);

        for (int i = 0; i < colorCodes.size(); i++) {
            ColorItem item = new ColorItem();
            item.index = i;
            item.colorCode = colorCodes.get(i);
            colors.add(item);
        }
        colorAdapter = new ColorAdapter(getActivity(), colors, this);
        gridView.setAdapter(colorAdapter);

        return dialog;
    }
    public interface ColorPickListener {
        void onColorPicked(final ColorItem item);
    }

}
