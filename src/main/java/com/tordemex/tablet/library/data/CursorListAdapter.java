/*
 * Feeds a ListView from a database cursor, with one single-line row per cursor row. Each row shows
 * the itemTitle column and a lock icon when the row's ZLOCK value exceeds the version flag from
 * PurchaseManager. A null cursor gives an empty list and an item id of -1.
 */
package com.tordemex.tablet.library.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordemex.pauliuniversal.R;

public class CursorListAdapter extends BaseAdapter {

    Cursor cursor;

    private Context context;

    public CursorListAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        this.context = context;
    }

    public int getCount() {
        if(cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (cursor == null) {
            return null;
        }

        return cursor.moveToPosition(i);
    }

    @Override
    public long getItemId(int i) {
        if (cursor == null) {return -1;}
        cursor.moveToPosition(i);
        // The id comes from column 0, so the query has to select its id column first.
        return cursor.getLong(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CursorItemHolder holder;

        if (convertView == null) {

                LayoutInflater inflater;

                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.one_line_list_item, parent, false);



            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder = new CursorItemHolder();
            holder.title = (TextView) convertView.findViewById(R.id.one_line_list_title);

            holder.lock = (ImageView) convertView.findViewById(R.id.item_lock);


            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (CursorItemHolder) convertView.getTag();
        }

        // Moving the shared cursor first makes the following column reads refer to this row.
        cursor.moveToPosition(position);

                int idx = cursor.getColumnIndex("itemTitle");
        String title = cursor.getString(idx);

        holder.title.setText(title);

             int licensCol = cursor.getColumnIndex("ZLOCK");
        // The lock is hidden first so a recycled row that showed one is reset, and with no ZLOCK
        // column the index is -1 and the lock stays hidden. For example, ZLOCK 2 exceeds both flag
        // 0 and flag 1, so the row shows a lock even in the full version.
        holder.lock.setVisibility(View.GONE);

        if(licensCol >= 0 && cursor.getInt(licensCol) > PurchaseManager.getVersionFlag(context)) {
            holder.lock.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class CursorItemHolder {
                TextView title;
        ImageView lock;

    }

}
