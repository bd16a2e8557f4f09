/*
 * Shows one row per cursor record in a RecyclerView and marks or blocks rows whose required level
 * is above the level PurchaseManager reports. onCreateViewHolder inflates the given layout,
 * RowViewHolder finds the title and lock views in it, and onBindViewHolder moves the shared cursor
 * to the row, fills the title and sets the lock. Clicks move the cursor again and repeat the lock
 * check before anything reaches OnItemClickListener.
 */
package com.tordemex.tablet.library.data;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordemex.pauliuniversal.R;

public class CursorListAdapter2 extends RecyclerView.Adapter<CursorListAdapter2.RowViewHolder> {

    /**
     * The adapter reads this cursor but never closes or replaces it, so the caller keeps it open
     * while the list shows.
     */
    private final Cursor cursor;
    private final LayoutInflater inflater;
    private final int layoutResId;
    private final OnItemClickListener listener;

    public CursorListAdapter2(LayoutInflater inflater, Cursor c, int layout, OnItemClickListener listener) {
        super();
        this.cursor = c;
        this.inflater = inflater;
        this.layoutResId = layout;
        this.listener = listener;
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutResId, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, final int position) {
        // Every bind moves the one shared cursor, so each read must follow its own moveToPosition.
        cursor.moveToPosition(position);
        String title = cursor.getString(cursor.getColumnIndex("itemTitle"));
        holder.titleView.setText(title);

        int requiredVersionFlags = cursor.getInt(cursor.getColumnIndex("ZLOCK"));
        // A row is locked only when its value is strictly greater: ZLOCK 2 against a flag of 1
        // shows the lock, while 1 against 1 hides it.
        if (requiredVersionFlags > PurchaseManager.getVersionFlag(holder.titleView.getContext())) {
            holder.lockView.setVisibility(View.VISIBLE);
        } else {
            // Holders are recycled, so the lock must be hidden explicitly or a reused row would
            // keep an earlier row's icon.
            holder.lockView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other binds have moved the cursor since this one, and the level may have
                // changed, so both are read again at click time.
                cursor.moveToPosition(position);
                int requiredVersionFlags = cursor.getInt(cursor.getColumnIndex("ZLOCK"));
                if (requiredVersionFlags > PurchaseManager.getVersionFlag(v.getContext())) {
                    PurchaseManager.showFreeVersionDialog(v.getContext());
                    return;
                }

                // The listener receives the position captured when this row was bound.
                listener.onItemClick(position);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class RowViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView lockView;

        public RowViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain both ids, or findViewById returns null and binding
            // fails.
            titleView = (TextView) itemView.findViewById(R.id.one_line_list_title);
            lockView = (ImageView) itemView.findViewById(R.id.item_lock);
        }
    }
}
