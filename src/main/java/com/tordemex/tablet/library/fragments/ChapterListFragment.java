package com.tordemex.tablet.library.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.ChapterAdapter;
import com.tordemex.tablet.library.data.PurchaseManager;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.Section;

import java.util.List;

/**
 * Lists the contents of one Section. Tapping an entry opens either a recipe or a sub-chapter
 * through the host's OnRecipeListener.
 */
public class ChapterListFragment extends androidx.fragment.app.ListFragment {
    // Fragment has to notify the host when a chapter is selected
    private OnRecipeListener listener;
    private List<Section> chapters;
    private Section chapter;
    private int fragmentId;

    /* Chapter list fragment interface so that the hosting activity and the fragment can communicate
       properly.
     */
    public interface OnRecipeListener {
        void onRecipeSelected(Bundle args);
        void onChapterSelected(Bundle args);
    }

    /**
     * The keys "CHAPTER" and "fragId" must match those read back on creation and those written
     * with the saved state.
     */
    public static ChapterListFragment newInstance( Section chapter, int fragId ){
        ChapterListFragment fragment = new ChapterListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHAPTER", chapter);
        bundle.putInt("fragId", fragId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Save the chapter and the fragment id.
     *
     * @param outState Bundle in which to place fragment's state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("CHAPTER", chapter);
        outState.putInt("fragId", fragmentId);
        super.onSaveInstanceState(outState);
    }

    /**
     * React on list item selection
     *
     * @param l The ListView in which the click happened
     * @param v The view that is clicked in the ListView
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Bundle args = new Bundle();
        // Entries whose position is above the version flag are not opened. With a flag of 3, an
        // entry at position 3 opens and one at position 4 shows the free version dialog.
        if(chapters.get(position).getPosition() > PurchaseManager.getVersionFlag(getContext())) {
            // Entry is not available in this version, show dialog and do nothing
            PurchaseManager.showFreeVersionDialog(getContext());
        }
        else {
            // A locked entry is opened as a recipe by its id. Any other entry opens as a
            // sub-chapter that keeps this fragment's fragId.
            if (chapters.get(position).isLocked()) {
                args.putInt("ID", chapters.get(position).getId());
                listener.onRecipeSelected(args);
            } else {
                // Open the selected chapter
                args.putSerializable("CHAPTER", chapters.get(position));
                args.putInt("fragId", fragmentId);
                listener.onChapterSelected(args);
            }
        }
    }

    /**
     * Create the list adaptor using chapter from arguments as parent.
     *
     * @param savedInstanceState Restore state bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // chapter must already be set from the arguments or saved state; a null chapter is passed
        // to getChapterContents as is.
        chapters = RecipeRepository.getChapterContents(chapter);
        // setup background
        getListView().setBackgroundResource(R.drawable.list_fragments_bg);
        // Transparent cache color hint
        getListView().setCacheColorHint(0);
        // Set list adapter
        setListAdapter(new ChapterAdapter(getActivity(), chapters));
    }

    /**
     *
     * Called when a fragment is first attached to its context.
     * Make sure that the host Activity implements OnRecipeListener. This ensures that
     * the fragment can call the listener's click callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Cast the Activity to OnRecipeListener so that the fragment can send messages to it.
            listener = (OnRecipeListener) context;
        } catch (ClassCastException ex) {
            // The Activity context doesn't implement the the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement OnRecipeListener");
        }
    }

    /**
     * Called to do the initial creation of a fragment.
     * Restore saved state here.
     *
     * @param savedInstanceState Restore state bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check arguments passed to this fragment from the calling activity
        Bundle args = getArguments();
        if (args != null) {
            // Set chapter based on the argument passed in
            chapter = (Section)args.getSerializable("CHAPTER");
            fragmentId = args.getInt("fragId");
        }
        // Saved state overrides the arguments when both exist, so a recreated fragment shows the
        // chapter it last saved.
        if (savedInstanceState != null ) {
            chapter = (Section)savedInstanceState.getSerializable("CHAPTER");
            fragmentId = savedInstanceState.getInt("fragId");
        }
    }
}
