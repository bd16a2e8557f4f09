/*
 * Feeds a ListView from a database cursor, with one two-line row per cursor row. Each row shows
 * the itemTitle column as its title and text from a caller-chosen column as its index. It also
 * shows a lock icon when the row's ZLOCK value exceeds the version flag from PurchaseManager. A
 * null cursor yields an empty list.
 */
package com.tordemex.tablet.library.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordemex.pauliuniversal.R;

public class ChapterCursorAdapter extends BaseAdapter {

    private String column;
    private Cursor cursor;

    private Context context;

    public ChapterCursorAdapter(Context context, Cursor cursor, String column) {
        this.cursor = cursor;
        this.context = context;
        this.column = column;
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
        // Column 0 of the cursor is taken as the row id, so queries must select their id column
        // first.
        if (cursor == null) {return -1;}
        cursor.moveToPosition(i);
        return cursor.getLong(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChapterCursorHolder holder;

        if (convertView == null) {

                LayoutInflater inflater;


                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.two_line_list_item, parent, false);


            // Creates a ViewHolder and store references to the child views
            // we want to bind data to.
            holder = new ChapterCursorHolder();
            holder.title = (TextView) convertView.findViewById(R.id.chapter_list_item_title);
            holder.index = (TextView) convertView.findViewById(R.id.chapter_list_item_index);

            holder.lock = (ImageView) convertView.findViewById(R.id.item_lock);


            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ChapterCursorHolder) convertView.getTag();
        }

        // The one cursor serves every row, so it is moved to this position before any column is
        // read.
        cursor.moveToPosition(position);

                int idx = cursor.getColumnIndex("itemTitle");
        String title = cursor.getString(idx);

        holder.title.setText(title);

             int licensCol = cursor.getColumnIndex("ZLOCK");
        // The lock is hidden first because a recycled row may still show it, and a missing ZLOCK
        // column (index -1) leaves it hidden. For example, ZLOCK 1 against flag 0 in the lite
        // version shows the lock, while against flag 1 in the full version it stays hidden.
        holder.lock.setVisibility(View.GONE);

        if(licensCol >= 0 && cursor.getInt(licensCol) > PurchaseManager.getVersionFlag(context)) {
            holder.lock.setVisibility(View.VISIBLE);
        }

        // With no index column the text is cleared, so a recycled row does not keep an old index.
        if (!TextUtils.isEmpty(column)) {
            holder.index.setText(cursor.getString(cursor.getColumnIndex(column)));
        } else {
            holder.index.setText("");
        }

        return convertView;
    }

    class ChapterCursorHolder {
                TextView title;
        TextView index;
        ImageView lock;

    }


}
