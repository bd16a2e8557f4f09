/*
 * Reserves space above each row that the callback marks as a section start and paints that
 * section's header into the space. getItemOffsets makes the room during layout. onDrawOver then
 * fills it after the rows are drawn, using one shared TextView that is measured to the list's
 * width on every pass and re-texted for each visible section start.
 */
package com.tordemex.tablet.library.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordemex.pauliuniversal.R;

/**
 * Leaves room above the first row of each section and draws the section's header there.
 */
public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * In pixels. Used both as the top offset of a section's first row and as the exact height the
     * header is measured to, so the two always match.
     */
    private final int headerHeight;
    private final SectionCallback callback;

    /**
     * Inflated on the first draw and reused for every header.
     */
    private TextView headerView;

    public SectionHeaderDecoration(int headerHeight, boolean sticky, SectionCallback callback) {
        this.headerHeight = headerHeight;
        this.callback = callback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Rows being removed or not yet bound report NO_POSITION and get no offset.
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && this.callback.isSection(position)) {
            outRect.top = this.headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (this.headerView == null) {
            // Inflated with the parent only for its layout params and never attached to a window,
            // so it has to be measured and laid out by hand before it can draw.
            this.headerView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_section_header, parent, false);
        }
        // Done on every draw, so the header follows changes to the list's width.
        this.layoutHeader(parent);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (this.callback.isSection(position)) {
                // The single header view is shared, so its text must be set before each draw.
                this.headerView.setText(this.callback.getSectionHeader(position));
                this.drawHeader(c, child);
            }
        }
    }

    // Draws the header just above the given row.
    private void drawHeader(Canvas c, View child) {
        // The child's top already sits below the reserved offset, so subtracting the height fills
        // exactly that gap. A row at top 300 with height 48 gets its header drawn from 252.
        int top = child.getTop() - this.headerHeight;
        // save and restore keep the translation from shifting anything drawn after the header.
        c.save();
        c.translate(0, top);
        this.headerView.draw(c);
        c.restore();
    }

    // Measures the header to the list's width and the header height.
    private void layoutHeader(ViewGroup parent) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(this.headerHeight, View.MeasureSpec.EXACTLY);
        this.headerView.measure(widthSpec, heightSpec);
        this.headerView.layout(0, 0, this.headerView.getMeasuredWidth(), this.headerView.getMeasuredHeight());
    }

    /**
     * Tells the decoration where sections start and what their headers say.
     */
    public interface SectionCallback {
        boolean isSection(int position);

        CharSequence getSectionHeader(int position);
    }
}
