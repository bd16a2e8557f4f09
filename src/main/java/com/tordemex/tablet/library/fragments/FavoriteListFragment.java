/*
 * Lists the user's favorite recipes as sections and forwards the chosen recipe's id to the host
 * activity, which must implement OnFavoriteListener. A favorite whose position value is above the
 * app's version flag opens the free-version dialog instead of being selected. The list is loaded
 * in onActivityCreated and indexed by click position.
 */
package com.tordemex.tablet.library.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.ChapterAdapter;
import com.tordemex.tablet.library.data.PurchaseManager;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.Section;

import java.util.List;

public class FavoriteListFragment extends ListFragment
{
    private List<Section> favorites;
    private OnFavoriteListener listener;

    public static FavoriteListFragment newInstance()
    {
        FavoriteListFragment fragment = new FavoriteListFragment();
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // The section's position value acts as a lock level. With a version flag of 1, an item at
        // 2 is blocked and an item at 1 opens.
        Integer pos = favorites.get(position).getPosition();
        if(pos > PurchaseManager.getVersionFlag(getContext())) {
            PurchaseManager.showFreeVersionDialog(getContext());
            return;
        }
        Bundle bundle = new Bundle();
        // The id goes under the key "ID", the same key FavoriteDetailFragment.newInstance writes
        // and its onCreate reads.
        bundle.putInt("ID", favorites.get(position).getId());
        listener.onFavoriteSelected(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded each time onActivityCreated runs, so a rebuilt list shows the current favorites.
        favorites = RecipeRepository.getFavoriteRecipes();
        getListView().setBackgroundResource(R.drawable.list_fragments_bg);
        getListView().setCacheColorHint(0);
        BaseAdapter adapter = new ChapterAdapter(getActivity(), favorites);
        setListAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnFavoriteListener so we can send events to the host
            listener = (OnFavoriteListener)activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnFavoriteListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface OnFavoriteListener {
        void onFavoriteSelected(Bundle bundle);
    }
}
