package com.tordemex.tablet.library.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.tordemex.pauliuniversal.R;

/**
 * Adds Annotate (optional), Web search and Wikipedia to the text selection action mode and hands
 * the picked item to a SelectionCallbackListener.
 */
public class TextSelectionCallback implements ActionMode.Callback {
    // Item ids the listeners test for
    public static final int ITEM_ANNOTATE = 6543;
    public static final int ITEM_WEBSEARCH = 6544;
    public static final int ITEM_WIKIPEDIA = 6545;

    private final boolean annotate;
    private final SelectionCallbackListener listener;

    /**
     * Receives the items picked in the selection menu. A listener overrides one of the two
     * methods; handleSelectionAction passes on to onActionItemClicked unless it is overridden.
     */
    public interface SelectionCallbackListener {
        default boolean handleSelectionAction(ActionMode mode, MenuItem item) {
            return onActionItemClicked(mode, item);
        }

        default boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    }

    /**
     * @param annotate true to offer the Annotate item as well
     * @param listener receives the picked items
     */
    public TextSelectionCallback(boolean annotate, SelectionCallbackListener listener) {
        this.annotate = annotate;
        this.listener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (this.annotate) {
            menu.add(Menu.NONE, ITEM_ANNOTATE, Menu.NONE, R.string.menu_annotate);
        }
        menu.add(Menu.NONE, ITEM_WEBSEARCH, Menu.NONE, R.string.menu_websearch);
        menu.add(Menu.NONE, ITEM_WIKIPEDIA, Menu.NONE, R.string.menu_wikipedia);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return this.listener.handleSelectionAction(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
