package com.tordemex.tablet.library.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.model2.Section;

import java.util.List;

/**
 * List adapter over Section items. Hidden sections use the two-column row and show their 1-based
 * position in place of their index number.
 */
public class ChapterAdapter extends BaseAdapter {

    private List<Section> items;

    private LayoutInflater inflater;
    private Context context;

    public ChapterAdapter(Context context, List<Section> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getHidden() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;

        String indexString = items.get(position).getIndexNo();


        // The layout is chosen only when a row is inflated. A recycled row comes from the same
        // view type, so it already has the layout of this section type.
        if (convertView == null) {
            if (items.get(position).getHidden()) {
                convertView = inflater.inflate(R.layout.two_column_list_item, null);
            } else {
                convertView = inflater.inflate(R.layout.two_line_list_item, null);
            }

            // Creates a ViewHolder and store references to the child views
            // we want to bind data to.
            holder = new ChapterViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.chapter_list_item_title);
            holder.index = (TextView) convertView.findViewById(R.id.chapter_list_item_index);

            holder.lock = (ImageView) convertView.findViewById(R.id.item_lock);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ChapterViewHolder) convertView.getTag();
        }

        if (items.get(position).getHidden()) {
            // Example: position 0 shows "1.".
            indexString = (position+1) + ".";
        }

        // The lock shows when the section position exceeds the version flag, which is 0 for lite
        // and 1 for full. For example, position 1 is locked only in lite.
        if (items.get(position).getPosition() > PurchaseManager.getVersionFlag(context)) {
            holder.lock.setVisibility(View.VISIBLE);
        } else {
            holder.lock.setVisibility(View.GONE);
        }

        holder.index.setText(indexString);

        holder.title.setText(items.get(position).getTitle());

        return convertView;
    }

    /**
     * Child views cached in the row's tag, so they are looked up only once per inflated row.
     */
    static class ChapterViewHolder {
        TextView title;
        TextView index;
        ImageView lock;

    }
}
