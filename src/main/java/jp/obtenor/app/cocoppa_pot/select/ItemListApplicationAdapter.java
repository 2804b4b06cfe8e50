/*
 * An ArrayAdapter that lists applications as rows of an icon bitmap and a title, with a
 * case-insensitive title filter. getView inflates a row once, keeps its views in a ViewHolder
 * stored as the view's tag, and binds the icon and title from items by position. It then posts a
 * step that cuts the title to one line. getFilter creates one ModelFilter lazily, and that filter
 * copies items at that moment. Its publishResults then replaces the adapter's contents with the
 * matching entries.
 */
package jp.obtenor.app.cocoppa_pot.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.obtenor.app.cocoppa_pot.R;

public class ItemListApplicationAdapter extends ArrayAdapter<ItemApplicationList> {

    /**
     * Holds the list from the last publishResults: either the filter's match list or its full
     * copy.
     */
    private ArrayList<ItemApplicationList> filteredItems;
    private ArrayList<ItemApplicationList> items;

    private LayoutInflater inflater;

    private ModelFilter filter;

    public ItemListApplicationAdapter(final Context context, final int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public ItemListApplicationAdapter(final Context context, final int textViewResourceId, final ArrayList<ItemApplicationList> objects)
    {
        // ArrayAdapter keeps this list as its backing data, so the clear() and add() calls in
        // publishResults edit the same list that items refers to.
        super(context, 0, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = objects;
    }

    private static class ViewHolder
    {
        ImageView icon;
        TextView name;

        public void initializeViewHolder(final View view, final ItemApplicationList item)
        {
            icon = view.findViewById(R.id.default_icon);
            name = view.findViewById(R.id.app_name);
        }
    }

    /**
     * Reads the entry from items by position, so items must line up with the adapter's current
     * contents.
     */
    private void bindItemViews(final ViewHolder holder, final int position) {
        holder.icon.setImageBitmap(items.get(position).mIcon);
        holder.name.setText(items.get(position).mTitle);
        // Ellipsizing needs the row's text layout, so it waits until the row is laid out.
        holder.name.post(new Runnable() {
            @Override
            public void run() {
                setMultilineEllipsize(holder.name, 1, TextUtils.TruncateAt.END);
            }
        });
    }

    /**
     * Cuts only when the text needs more than maxLine lines. It sums the widths of the first
     * maxLine laid-out lines and ellipsizes the whole text to that width. For example, with
     * maxLine 1 and a 3-line title whose first line is 180 px wide, the title becomes text that
     * fits 180 px and ends in an ellipsis.
     */
    public static void setMultilineEllipsize(TextView view, int maxLine, TextUtils.TruncateAt where){
        if(maxLine < view.getLineCount()){
            float totalWidth = 0.0f;
            for(int i=0; i < maxLine; i++){
                totalWidth += view.getLayout().getLineMax(i);
            }
            view.setText(TextUtils.ellipsize(view.getText(), view.getPaint(), totalWidth, where));
        }
    }

    @Override
    public Filter getFilter() {
        // A single filter lives for the adapter's lifetime, so its copy of items is taken at the
        // first getFilter call.
        if (filter == null) {
            filter = new ModelFilter();
        }
        return filter;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final ItemApplicationList item = getItem(position);
        View newView = convertView;
        ViewHolder holder;
        // Only a new row is inflated and gets a ViewHolder. A recycled row reuses the holder in
        // its tag, and bindItemViews overwrites its old content.
        if (convertView == null)
        {
            newView = inflater.inflate(R.layout.item_list_application, parent, false);
            ((ImageView)newView.findViewById(R.id.default_icon)).setImageBitmap(items.get(position).mIcon);

            ((TextView)newView.findViewById(R.id.app_name)).setText(items.get(position).mTitle);

            holder = new ViewHolder();
            holder.initializeViewHolder(newView, items.get(position));
            newView.setTag(holder);
        }
        else
        {
            holder= (ViewHolder)newView.getTag();
        }
        if (item != null)
        {
            bindItemViews(holder, position);
        }

        // The keyed tag stores the row's entry under R.string.view_info, apart from the ViewHolder
        // kept in the plain tag.
        newView.setTag( R.string.view_info, items.get(position));

        return newView;
    }


    private class ModelFilter extends Filter {

        private ArrayList<ItemApplicationList> items;
        /**
         * Copies the adapter's list. Clearing the adapter in publishResults then still leaves
         * every original entry for later queries.
         */
        public ModelFilter() {
            items = new ArrayList<ItemApplicationList>();;
            items.addAll(ItemListApplicationAdapter.this.items);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Both the query and each title are lowercased with Locale.ENGLISH before a substring
            // test. For example, "Ma" becomes "ma" and matches "Camera" and "Maps".
            String filterString = constraint.toString().toLowerCase(Locale.ENGLISH);
            FilterResults results = new FilterResults();
            if (filterString != null && filterString.toString().length() > 0) {
                final ArrayList<ItemApplicationList> list = items;

                int count = list.size();
                final ArrayList<ItemApplicationList> nlist = new ArrayList<ItemApplicationList>();
                ItemApplicationList entry ;

                for (int i = 0; i < count; i++) {
                    entry = list.get(i);
                    if (entry.mTitle.toLowerCase(Locale.ENGLISH).contains(filterString)) {
                        nlist.add(entry);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

            } else {
                // An empty query returns the whole copy, which restores the unfiltered list.
                synchronized(this)
                {
                    results.values = items;
                    results.count = items.size();
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // After clear(), re-adding from filteredItems works because that list belongs to the
            // filter, not to the adapter.
            filteredItems = (ArrayList<ItemApplicationList>) results.values;
            notifyDataSetChanged();
            clear();

            int count = filteredItems.size();
            for (int i = 0; i < count; i++)
            {
                add(filteredItems.get(i));
            }
            notifyDataSetInvalidated();
        }

    }


}
