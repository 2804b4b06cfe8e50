/*
 * Grid adapter for CocoppaData items. Each row shows a thumbnail loaded through a Volley
 * ImageLoader backed by an ImageMemoryCache, with a placeholder chosen from the item's height and
 * an optional cover image in the corner. Tapping a thumbnail reports the item's full-image URL,
 * together with the adapter's tag, to the OnSelectedCocoppaDataListener the caller supplied.
 */
package jp.obtenor.app.cocoppa_pot.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.RequestQueue;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.cache.ImageMemoryCache;
import jp.obtenor.app.cocoppa_pot.data.CocoppaData;
import jp.obtenor.app.cocoppa_pot.view.ScaleImageView;

public class CocoppaDataAdapter extends ArrayAdapter<CocoppaData> {
    /**
     * Passed back unchanged with every selection; CocoppaDataFragment sets it to the ranking or
     * like header label.
     */
    private String tag;
    private OnSelectedCocoppaDataListener listener;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    /**
     * True draws the cover image in each row's corner view; false hides that view instead.
     */
    private boolean showCover;

    public CocoppaDataAdapter(Context context, ArrayList<CocoppaData> items, RequestQueue queue, String tag, OnSelectedCocoppaDataListener listener, boolean showCover) {
        super(context, R.layout.item_cocoppa, items);
        // One loader and one cache instance per adapter, shared by every row it binds.
        imageLoader = new ImageLoader(queue, new ImageMemoryCache());
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tag = tag;
        this.listener = listener;
        this.showCover = showCover;
    }

    /**
     * 画像選択ボタン押下
     */
    final void notifySelected(String fullImage) {
        listener.onSelectedCocoppaData(tag, fullImage);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CocoppaData item = getItem(position);
        ViewHolder holder;
        // A recycled row reuses the child views cached in its tag; only a new row inflates the
        // layout and looks them up.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cocoppa, null);
            holder.image = convertView.findViewById(R.id.cocoppa_image_view);
            holder.corner = convertView.findViewById(R.id.cocoppa_rounded_corner);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Heights of 960 and 1136 get their own placeholder; any other positive height gets the
        // one for 2000, the default height.
        if (item.mHeight > 0) {
            switch (item.mHeight) {
                case 960:
                    holder.image.setDefaultImageResId(R.drawable.loading_wp_130_195);
                    holder.image.setErrorImageResId(R.drawable.loading_wp_130_195);
                    break;
                case 1136:
                    holder.image.setDefaultImageResId(R.drawable.loading_wp_130_231);
                    holder.image.setErrorImageResId(R.drawable.loading_wp_130_231);
                    break;
                case 2000:
                default:
                    holder.image.setDefaultImageResId(R.drawable.loading_wp_130_130);
                    holder.image.setErrorImageResId(R.drawable.loading_wp_130_130);
                    break;
            }
        } else {
            // A height of zero or less falls back to the icon placeholder for both loading and
            // error.
            holder.image.setDefaultImageResId(R.drawable.loading_icon);
            holder.image.setErrorImageResId(R.drawable.loading_icon);
        }

        if (showCover) {
            holder.corner.setImageResource(R.drawable.icon_cover);
        } else {
            if (holder.corner != null) {
                holder.corner.setVisibility(View.INVISIBLE);
            }
        }

        holder.image.setImageUrl(item.mUrl, imageLoader);
        // A new listener on each bind captures this position's item, so a recycled row never
        // reports the URL of the item it showed before.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelected(item.mFullUrl);
            }
        });

        return convertView;
    }

    /**
     * Child views cached in a row's tag so rebinding skips findViewById.
     */
    static class ViewHolder {
        ScaleImageView image;
        ImageView corner;
    }
}
