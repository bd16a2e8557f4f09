/*
 * Shows either the top-level food list or, when an action is set, the cooking methods under one
 * parent. It reports the user's choice to the host activity through OnFoodListener. At the top
 * level, a tap counts the cooking methods linked to the item. With fewer than two, the host is
 * told a food was chosen; otherwise it is asked to show a method list, with action "LoadMethod".
 * The mode and ids come from the arguments, are overridden by saved state, and are saved again in
 * onSaveInstanceState.
 */
package com.tordemex.tablet.library.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.CursorListAdapter;
import com.tordemex.tablet.library.data.ChapterCursorAdapter;
import com.tordemex.tablet.library.data.PurchaseManager;
import com.tordemex.tablet.library.data.RecipeRepository;

public class FoodListFragment extends ListFragment
{
    private String action;
    private Long parentId;
    private Long childId;
    private Cursor cursor;
    private BaseAdapter adapter;
    private OnFoodListener listener;

    public static FoodListFragment newInstance(String action, Long parentId, Long childId) {
        FoodListFragment fragment = new FoodListFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        // A null id is stored as -1, because a Bundle can't hold a null long.
        args.putLong("parentId", ((parentId != null) ? parentId : -1));
        args.putLong("childId", ((childId != null) ? childId : -1));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved so that the same mode and parent are restored when the fragment is recreated.
        outState.putString("action", action);
        outState.putLong("parentId", parentId);
        outState.putLong("childId", childId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        Bundle bundle = new Bundle();

        // Position and cursor row agree because both adapters are built on this cursor.
        cursor.moveToPosition(position);
        int colLock = cursor.getColumnIndex("ZLOCK");
        if(colLock >= 0) {
            if(cursor.getInt(colLock) > PurchaseManager.getVersionFlag(v.getContext())) {
                PurchaseManager.showFreeVersionDialog(v.getContext());
                return;
            }
        }
        // Top-level mode: the tapped row's id becomes the parent for the method lookup. With 0 or
        // 1 linked methods the host gets onFoodSelected with parentId; with 3 it gets parentId
        // plus action LoadMethod through onFoodCategorySelected.
        if(action == null) {
            Cursor links = RecipeRepository.getCookingMethods(id, null);
            int linkCount = links.getCount();
            // Closed at once, because only the count is needed.
            links.close();
            bundle.putLong("parentId", id);
            if (linkCount < 2) {
                listener.onFoodSelected(bundle);
            } else {
                // We have more than one link, show cooking methods and let user choose
                bundle.putString("action", "LoadMethod");
                listener.onFoodCategorySelected(bundle);
            }
        } else {
            // Method-list mode: the tapped row's id becomes childId, and the parent is not added
            // to this bundle.
            bundle.putLong("childId", id);
            listener.onFoodSelected(bundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(action == null) {
            cursor = RecipeRepository.getCookMethodMains();
            adapter = new CursorListAdapter(getContext(), cursor);
        }
        else {
            // Only parentId selects these rows; childId is kept and saved but not used in the
            // query.
            cursor = RecipeRepository.getCookingMethods(parentId, null);
            adapter = new ChapterCursorAdapter(getContext(), cursor, "indexNo");
        }
        setListAdapter(adapter);
        getListView().setBackgroundResource(R.drawable.list_fragments_bg);
        getListView().setCacheColorHint(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's cursor is made again with the view
        cursor.close();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnFoodListener so we can send events to the host
            listener = (OnFoodListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnFoodListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            action = args.getString("action", null);
            parentId = args.getLong("parentId");
            childId = args.getLong("childId");
        }
        // Saved state is applied after the arguments, so it wins when both exist.
        if(savedInstanceState != null) {
            action = savedInstanceState.getString("action", null);
            parentId = savedInstanceState.getLong("parentId");
            childId = savedInstanceState.getLong("childId");
        }
    }

    public interface OnFoodListener {
        void onFoodCategorySelected(Bundle bundle);
        void onFoodSelected(Bundle bundle);
    }
}
