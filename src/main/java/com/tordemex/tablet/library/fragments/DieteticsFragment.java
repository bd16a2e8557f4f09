/*
 * Lists dietetics entries from a repository cursor. When an entry is tapped, it gives the host
 * activity a bundle with the URL of that entry's language-specific HTML page. An entry whose lock
 * level is above the app's version flag opens the free-version dialog instead. The host must
 * implement OnDieteticsListener, which onAttach enforces. The cursor lives from onActivityCreated
 * to onDestroyView.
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
import com.tordemex.tablet.library.data.PurchaseManager;
import com.tordemex.tablet.library.data.RecipeRepository;

public class DieteticsFragment extends ListFragment
{
    private Cursor cursor;
    private OnDieteticsListener listener;

    public static DieteticsFragment newInstance() {
        DieteticsFragment fragment = new DieteticsFragment();
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The list position can be used as the cursor row because the adapter is built on this
        // same cursor.
        cursor.moveToPosition(position);

        // The ZLOCK column is optional; without it no entry is locked. For example, with a version
        // flag of 1 a row with ZLOCK 2 is blocked and a row with ZLOCK 1 opens.
        int colLock = cursor.getColumnIndex("ZLOCK");
        if(colLock >= 0) {
            if(cursor.getInt(colLock) > PurchaseManager.getVersionFlag(v.getContext())) {
                PurchaseManager.showFreeVersionDialog(v.getContext());
                return;
            }
        }
        Bundle bundle = new Bundle();
        // Column 2 gives the page's file name, and the local_lang_string resource gives its
        // language folder.
        bundle.putString("url", "file:///android_asset/html/Dietetics/" + getString(R.string.local_lang_string)+"/" + cursor.getString(2) + ".htm");
        listener.onDieteticsSelected(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cursor = RecipeRepository.getDietetics();
        BaseAdapter adapter = new CursorListAdapter(getContext(), cursor);
        setListAdapter(adapter);
        getListView().setBackgroundResource(R.drawable.list_fragments_bg);
        // A cache colour hint of 0 stops the list from painting a solid colour over the background
        // while it scrolls.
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
            // Instantiate the OnDieteticsListener so we can send events to the host
            listener = (OnDieteticsListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnDieteticsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface OnDieteticsListener {
        void onDieteticsSelected(Bundle bundle);
    }
}
