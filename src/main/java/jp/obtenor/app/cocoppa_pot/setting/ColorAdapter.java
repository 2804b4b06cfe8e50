/*
 * Supplies the colour swatches for the grid in ColorPickerDialog. Each item view is inflated once,
 * and its SquareLayout is kept in a ColorViewHolder stored as the view's tag. getView paints that
 * layout with the item's colour and attaches a ColorClickListener, which forwards the item to the
 * OnColorSelectedListener passed to the constructor.
 */
package jp.obtenor.app.cocoppa_pot.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.view.ColorItem;
import jp.obtenor.app.cocoppa_pot.view.SquareLayout;

public class ColorAdapter extends ArrayAdapter<ColorItem> {
    OnColorSelectedListener listener;
    private final LayoutInflater inflater;

    static class ColorViewHolder {
        SquareLayout container;
    }

    public interface OnColorSelectedListener {
        public void onColorSelected(ColorItem item);
    }

    public ColorAdapter(Context context, ArrayList<ColorItem> colors, OnColorSelectedListener listener) {
        // Resource id 0 is passed because getView inflates its own layout rather than relying on
        // ArrayAdapter's.
        super(context, 0, colors);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorItem item = getItem(position);
        // A holder is created on every call, but for a recycled view it is replaced by the one
        // stored in the tag.
        ColorViewHolder holder = new ColorViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_color_dialog, null);
            holder.container = convertView.findViewById(R.id.container);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }
        // only full hex codes (without '#') are applied as background
        if (item.colorCode.length() > 5)
            holder.container.setBackgroundColor(Color.parseColor("#" + item.colorCode));

        // A new listener is set each time so that a recycled view reports the item now at its
        // position, not the one it showed before.
        holder.container.setOnClickListener(new ColorClickListener(this, item));

        return convertView;
    }

}
