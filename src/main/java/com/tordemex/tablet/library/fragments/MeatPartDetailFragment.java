/*
 * Shows one animal's cut chart. The chart is a poster with sector buttons placed from dp
 * coordinate pairs, a fully expanded list of sectors and their parts, two nested sub-part lists,
 * and an image gallery pager. Picking a part moves a marker to its sector's button, starts the
 * gallery from that part and fills the first list from a repository cursor. A first-list row then
 * fills the second list, and each level adds its row id to the images of the level above when the
 * row has a file name. Each list's and the gallery's alpha doubles as its shown or hidden state.
 * That state is saved with the marker, indices and image ids, and restoreState reads it back after
 * onCreateView has built the same views.
 */
package com.tordemex.tablet.library.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.animation.FadeInListener;
import com.tordemex.tablet.library.animation.FadeOutListener;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.model2.BundleGroup;

import java.util.ArrayList;
import java.util.List;

public class MeatPartDetailFragment extends Fragment {

    private View rootView;
    private ViewPager galleryPager;
    private ExpandableListView mainList;
    private ImageView selectedMarker;
    /**
     * Pixel offset that the last marker TranslateAnimation ended at; moveMarkerTo starts the next
     * animation from here, and both values are saved so a restored marker reappears in place.
     */
    private int markerX, markerY;

    public enum MeatType {VEAL, LAMB, COW, PIG}

    private MeatType meatType;
    private List<BundleGroup> groups;
    private Cursor firstListCursor, secondListCursor;
    /**
     * Image ids the gallery shows now; loadGallery refills this same list on each call, and it is
     * saved under key "11".
     */
    private ArrayList<Integer> selectedIds;
    /**
     * Bundle handed to onCreate, held until onCreateView has built the views and loaded groups,
     * since restoreState needs both.
     */
    private Bundle savedState;
    /**
     * Pairs of x,y in dp, one pair per sector button in buttonIds order; set from one of the four
     * arrays below before placeButtons or moveMarkerTo read it.
     */
    private int[] buttonCoords;
    private int[] buttonIds = {R.id.meatpart_button_a, R.id.meatpart_button_b,
            R.id.meatpart_button_c, R.id.meatpart_button_d, R.id.meatpart_button_e,
            R.id.meatpart_button_f, R.id.meatpart_button_g, R.id.meatpart_button_h,
            R.id.meatpart_button_i, R.id.meatpart_button_j, R.id.meatpart_button_k,
            R.id.meatpart_button_l};
    /**
     * Seven pairs, so veal uses buttons a to g; cow has eleven pairs, pig seven and lamb six, and
     * placeButtons hides the buttons left over.
     */
    private int[] vealCoords = {323, 102, 222, 67, 96, 82, 226, 129, 142, 130, 51,
            67, 323, 262};
    private int[] cowCoords = {79, 123, 156, 175, 166, 150, 125, 89, 130, 145,
            284, 140, 200, 133, 217, 100, 39, 119, 308, 249, 324, 146};
    private int[] pigCoords = {305, 124, 194, 73, 225, 127, 152, 135, 102,
            98, 63, 153, 318, 239};
    private int[] lambCoords = {325, 122, 245, 75, 250, 137, 155, 140, 120,
            84, 42, 48};
    private ImageView detailImage;
    /**
     * Main-list group and child of the part last opened, saved so restoreState can reload the same
     * part.
     */
    private int groupIndex, childIndex;
    /**
     * Arguments of the last loadSecondList call, kept only to be saved and replayed by
     * restoreState.
     */
    private List<Integer> secondListIds;
    private long secondListId;
    private int secondListPosition;
    private LayoutInflater layoutInflater;


    /**
     * Runs only on a view not fully shown; alpha is set to 1 before the animation starts, so
     * onSaveInstanceState already counts the view as shown.
     */
    private void fadeIn(View v) {
        if (v.getAlpha() < 1.0f) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
            anim.setAnimationListener(new FadeInListener(v));
            v.setAlpha(1.0f);
            v.startAnimation(anim);
        }
    }

    /**
     * Runs only on a view with alpha above 0, so hiding a hidden view does nothing; this method
     * itself does not change alpha.
     */
    private void fadeOut(View v) {
        if (v.getAlpha() > 0.0f) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
            anim.setAnimationListener(new FadeOutListener(v));
            anim.reset();
            v.startAnimation(anim);
        }
    }

    /**
     * Needs groups loaded first, because the adapter is built from them and every group is
     * expanded so each part is visible under its sector.
     */
    private void setupMainList() {
        mainList = rootView.findViewById(R.id.meatpart_detail_mainlist);
        mainList.setGroupIndicator(null);
        mainList.setAdapter(new SearchResultsAdapter(groups, layoutInflater));
        for (int i = 0; i < groups.size(); ++i) {
            mainList.expandGroup(i);
        }
        mainList.setCacheColorHint(Color.TRANSPARENT);
        mainList.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // A newly picked part drops the second list left from any earlier part; the
                // gallery and first list are replaced below.
                fadeOut(rootView.findViewById(R.id.meatpart_detail_secondlist));
                Bundle b = groups.get(groupPosition).getBundles().get(childPosition);
                String parentFileName = b.getString("filename");
                // The gallery starts from an empty list, so it holds only this part's id, or
                // nothing and fades out when the part has no file name.
                List<Integer> images = new ArrayList<>();
                images = loadGallery(parentFileName, images, groups.get(groupPosition).getBundles().get(childPosition).getInt("_id"));

                // loadFirstList returns true, which marks the child click as handled.
                return loadFirstList(groupPosition, childPosition, images);
            }
        });
    }

    /**
     * The meat type travels in the arguments Bundle so a recreated fragment reads it again in
     * onCreate.
     */
    public static MeatPartDetailFragment newInstance(MeatType t) {
        MeatPartDetailFragment f = new MeatPartDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("meattype", t);
        f.setArguments(args);
        return f;
    }

    /**
     * Used by the sector buttons: the gallery and both sub-lists fade, while the main list and the
     * marker stay.
     */
    private void hideDetailLists() {
        fadeOut(galleryPager);
        ListView l = rootView.findViewById(R.id.meatpart_detail_firstlist);
        fadeOut(l);
        l = rootView.findViewById(R.id.meatpart_detail_secondlist);
        fadeOut(l);
    }

    private void restoreState() {
        // Keys are the short strings written in onSaveInstanceState and must stay in step with
        // them.
        markerX = savedState.getInt("1");
        markerY = savedState.getInt("2");
        selectedMarker.setVisibility(savedState.getInt("7"));
        meatType = MeatType.values()[savedState.getInt("3")];
        ((ListView) rootView.findViewById(R.id.meatpart_detail_firstlist)).setAlpha(savedState.getFloat("4"));
        ((ListView) rootView.findViewById(R.id.meatpart_detail_secondlist)).setAlpha(savedState.getFloat("5"));
        rootView.findViewById(R.id.meatpart_detail_gallery).setAlpha(savedState.getFloat("6"));
        groupIndex = savedState.getInt("12");
        childIndex = savedState.getInt("13");
        // Only a part still shown in the gallery is loaded again. Hidden lists and a poster with
        // no part picked stay as saved, and the marker stays where it was.
        if (savedState.getFloat("6") <= 0) {
            // A zero-length translation with fill-after puts the marker back at its saved offset
            // without visible motion, e.g. from 300,80 to 300,80.
            Animation anim = new TranslateAnimation(markerX, markerX, markerY, markerY);
            anim.setFillAfter(true);
            selectedMarker.startAnimation(anim);
            return;
        }
        // groups must be the same data that was saved from, since the saved indices are looked up
        // in it.
        String fileName = groups.get(groupIndex).getBundles().get(childIndex).getString("filename");
        List<Integer> images = new ArrayList<>();
        // Rebuilds the gallery and first list as a part click would, which also animates the
        // marker to the saved group.
        loadFirstList(groupIndex, childIndex, loadGallery(fileName, images, groups.get(groupIndex).getBundles().get(childIndex).getInt("_id")));

        // A shown second list is rebuilt from the saved first-list position, row id and image
        // list, so clicks in it append to the same images as before. A hidden one stays hidden.
        if (savedState.getFloat("5") > 0) {
            loadSecondList(savedState.getInt("15"), savedState.getLong("14"), savedState.getIntegerArrayList("16"));
        }

        // The saved ids replace the list, and an empty file name appends nothing. The gallery
        // therefore ends on exactly the saved images, including any first- or second-list image
        // chosen after the part.
        selectedIds = savedState.getIntegerArrayList("11");
        loadGallery("", selectedIds, 0);
    }

    private void showPoster(int resId, int textId) {
        detailImage = rootView.findViewById(R.id.meatpart_detail_image);
        detailImage.setImageResource(resId);
        ((TextView) rootView.findViewById(R.id.meatpart_detail_image_text)).setText(textId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These alphas record whether each list and the gallery is shown, as fadeIn and fadeOut
        // leave them.
        outState.putInt("1", markerX);
        outState.putInt("2", markerY);
        outState.putInt("7", selectedMarker.getVisibility());
        outState.putInt("3", meatType.ordinal());
        outState.putFloat("4", rootView.findViewById(R.id.meatpart_detail_firstlist).getAlpha());
        outState.putFloat("5", rootView.findViewById(R.id.meatpart_detail_secondlist).getAlpha());
        outState.putFloat("6", rootView.findViewById(R.id.meatpart_detail_gallery).getAlpha());
        outState.putInt("12", groupIndex);
        outState.putInt("13", childIndex);
        outState.putIntegerArrayList("11", selectedIds);
        outState.putLong("14", secondListId);
        outState.putInt("15", secondListPosition);
        // secondListIds is null or came from loadGallery or getIntegerArrayList, both giving an
        // ArrayList, so the cast holds.
        outState.putIntegerArrayList("16", (ArrayList<Integer>) secondListIds);
    }

    /**
     * groupIdx must be below buttonCoords.length / 2. Example: veal group 0 reads 323,102, and
     * subtracting the 20 dp offset gives 303,82 dp. dpToPx converts that to pixels, and the marker
     * then slides there over 500 ms.
     */
    public void moveMarkerTo(int groupIdx) {
        int offset = 20;
        int buttonX = buttonCoords[groupIdx * 2] - offset;
        int buttonY = buttonCoords[groupIdx * 2 + 1] - offset;
        int destinationX = (int) MeatPartPagerAdapter.dpToPx(buttonX, getContext());
        int destinationY = (int) MeatPartPagerAdapter.dpToPx(buttonY, getContext());

        selectedMarker.setVisibility(View.VISIBLE);

        Animation anim = new TranslateAnimation(markerX, destinationX,
                markerY, destinationY);
        anim.setDuration(500);
        // Fill-after keeps the marker drawn at the end point, since a TranslateAnimation moves
        // only the drawing and not the view's layout position.
        anim.setFillAfter(true);
        selectedMarker.startAnimation(anim);

        // Stored so the next move starts from here.
        markerX = destinationX;
        markerY = destinationY;
    }

    public void placeButtons() {
        int i = 0;
        int offsetX = 15;
        int offsetY = 15;
        int buttonX, buttonY;
        int destinationX, destinationY;
        Button b;

        // c is raised a second time inside the loop, so each pass reads one x,y pair while i
        // counts buttons. Example: cow's first pair 79,123, less 15 dp each, gives top-left
        // margins of 64,108 dp, converted to pixels.
        for (int c = 0; c < buttonCoords.length; ++c) {
            b = rootView.findViewById(buttonIds[i]);
            buttonX = buttonCoords[c] - offsetX;
            buttonY = buttonCoords[c + 1] - offsetY;
            destinationX = (int) MeatPartPagerAdapter.dpToPx(buttonX, getContext());
            destinationY = (int) MeatPartPagerAdapter.dpToPx(buttonY, getContext());
            // Copies the button's current width and height so only the margins change.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(b.getLayoutParams());
            params.setMargins(destinationX, destinationY, 0, 0);
            b.setLayoutParams(params);

            ++i;
            ++c;
        }

        // Hide all buttons which are not in layout
        for (; i < buttonIds.length; ++i) {
            ((Button) rootView.findViewById(buttonIds[i])).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new list instead of adding to oldImages, so a caller may pass selectedIds itself
     * and the clear below cannot wipe the source. With a file name firstId is appended: old [5]
     * and id 9 give [5, 9]. With no name the old images are shown as they are, and an empty result
     * fades the gallery out.
     */
    protected List<Integer> loadGallery(String parentFileName, List<Integer> oldImages, int firstId) {
        List<Integer> newImages = new ArrayList<>();
        if (parentFileName != null && !parentFileName.equals("")) {
            newImages.addAll(oldImages);
            newImages.add(firstId);
        } else {
            // If empty filename, don't add firstId
            if (oldImages != null && oldImages.size() > 0) {
                newImages.addAll(oldImages);
            }
        }
        if (newImages.size() > 0) {
            MeatPartPagerAdapter galleryAdapter = new MeatPartPagerAdapter(getActivity(), newImages, layoutInflater);
            galleryPager.setAdapter(galleryAdapter);
            // Opens on the last page, the image just added; for [5, 9] that is page 1.
            galleryPager.setCurrentItem(galleryAdapter.getCount() - 1);
            fadeIn(galleryPager);
        } else {
            fadeOut(galleryPager);
        }

        // Clear selectedIds and add all
        selectedIds.clear();
        selectedIds.addAll(newImages);
        return newImages;
    }

    /**
     * Records the part for saving, moves the marker to its sector and swaps in a new sub-part
     * cursor, closing the old one first. Every first-list click starts again from the images
     * passed here, so picking another row replaces the previous row's image instead of piling it
     * on.
     */
    protected boolean loadFirstList(int groupPosition, int childPosition, List<Integer> images) {
        this.groupIndex = groupPosition;
        this.childIndex = childPosition;
        moveMarkerTo(groupPosition);
        ListView l = rootView.findViewById(R.id.meatpart_detail_firstlist);
        if (firstListCursor != null) {
            firstListCursor.close();
        }
        firstListCursor = RecipeRepository.getMeatSubParts(getString(R.string.meatpart_list_column),
                groups.get(groupPosition).getBundles().get(childPosition).getInt("_id"));
        // A part without sub-parts hides the first list; the second list is not touched here.
        if (firstListCursor.getCount() > 0) {
            String[] columns = {"itemTitle"};
            int[] to = {R.id.one_line_list_title};
            android.widget.SimpleCursorAdapter items = new android.widget.SimpleCursorAdapter(getActivity(),
                    R.layout.one_line_list_item, firstListCursor, columns, to, 0);

            l.setAdapter(items);
            fadeIn(l);
            l.setBackgroundResource(R.drawable.list_fragments_bg);
            l.setCacheColorHint(Color.TRANSPARENT);
            l.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    firstListCursor.moveToPosition(position);
                    int idx = firstListCursor.getColumnIndex("filename");
                    String parentFileName = firstListCursor.getString(idx);
                    List<Integer> firstListImages;
                    // id is the row id SimpleCursorAdapter takes from the cursor's _id column; it
                    // serves both as an image id and as the parent id for the second list.
                    firstListImages = loadGallery(parentFileName, images, (int) id);
                    loadSecondList(position, id, firstListImages);
                }
            });
        } else {
            fadeOut(l);
        }
        return true;
    }

    /**
     * Sub-parts of the first-list row come from the same repository call, keyed by that row's id.
     * Second-list clicks build on images, the first-list result, so each click replaces the
     * previous second-list image rather than adding to it.
     */
    protected void loadSecondList(int firstListPosition, long firstListId, List<Integer> images) {
        this.secondListPosition = firstListPosition;
        this.secondListIds = images;
        this.secondListId = firstListId;
        // MeatParts: Second List content
        if (secondListCursor != null) {
            secondListCursor.close();
        }
        secondListCursor = RecipeRepository.getMeatSubParts(getString(R.string.meatpart_list_column),
                (int) firstListId);
        ListView l = rootView.findViewById(R.id.meatpart_detail_secondlist);
        if (secondListCursor.getCount() > 0) {
            String[] columns = {"itemTitle"};
            int[] to = {R.id.one_line_list_title};
            android.widget.SimpleCursorAdapter items = new android.widget.SimpleCursorAdapter(getActivity(),
                    R.layout.one_line_list_item, secondListCursor, columns, to);
            l.setAdapter(items);
            fadeIn(l);

            l.setBackgroundResource(R.drawable.list_fragments_bg);
            l.setCacheColorHint(Color.TRANSPARENT);
            l.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    secondListCursor.moveToPosition(position);
                    String parentFileName = secondListCursor.getString(secondListCursor.getColumnIndex("filename"));
                    loadGallery(parentFileName, images, (int) id);
                }
            });
        } else {
            fadeOut(l);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for onCreateView, because restoring needs views and groups that exist only there.
        savedState = savedInstanceState;
        selectedIds = new ArrayList<>();
        markerX = 0;
        markerY = 0;
        // Load meat type from bundle
        Bundle args = getArguments();
        if (args != null) {
            meatType = (MeatType) args.getSerializable("meattype");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.meatpart_detail, null);
        layoutInflater = inflater;

        selectedMarker = rootView.findViewById(R.id.meatpart_selected_button);
        galleryPager = rootView.findViewById(R.id.meatpart_detail_gallery);

        // Each case sets buttonCoords before placeButtons reads it, and loads groups before
        // setupMainList builds the list from them.
        switch (meatType) {
            case VEAL:
                buttonCoords = vealCoords;
                showPoster(R.drawable.kalb_poster, R.string.meatpart_image_veal);
                placeButtons();
                groups = RecipeRepository.getMeatSectors(getString(R.string.meatpart_list_column),
                        getString(R.string.meatpart_type_veal));
                setupMainList();
                break;
            case COW:
                buttonCoords = cowCoords;
                showPoster(R.drawable.rind_poster, R.string.meatpart_image_cow);
                placeButtons();
                groups = RecipeRepository.getMeatSectors(getString(R.string.meatpart_list_column),
                        getString(R.string.meatpart_type_cow));
                setupMainList();
                break;
            case PIG:
                buttonCoords = pigCoords;
                showPoster(R.drawable.schwein_poster, R.string.meatpart_image_pig);
                placeButtons();
                groups = RecipeRepository.getMeatSectors(getString(R.string.meatpart_list_column),
                        getString(R.string.meatpart_type_pig));
                setupMainList();
                break;
            case LAMB:
                buttonCoords = lambCoords;
                showPoster(R.drawable.lamm_poster, R.string.meatpart_image_lamb);
                placeButtons();
                groups = RecipeRepository.getMeatSectors(getString(R.string.meatpart_list_column),
                        getString(R.string.meatpart_type_lamb));
                setupMainList();
                break;
        }
        // Restoring runs after the switch because it indexes groups and sets alphas on the views
        // made above; an empty Bundle counts as nothing saved.
        if (savedState != null && savedState.size() != 0) {
            restoreState();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list adapters read these cursors, so they are closed only once their views are gone.
        if (firstListCursor != null) {
            firstListCursor.close();
        }
        if (secondListCursor != null) {
            secondListCursor.close();
        }
    }

    /**
     * Each lettered handler uses its letter's sector index: it moves the marker to that button,
     * selects that group in the main list and fades the detail views.
     */
    public void onAClick(View v) {
        moveMarkerTo(0);
        mainList.setSelectedGroup(0);
        hideDetailLists();
    }

    public void onBClick(View v) {
        moveMarkerTo(1);
        mainList.setSelectedGroup(1);
        hideDetailLists();
    }

    public void onCClick(View v) {
        moveMarkerTo(2);
        hideDetailLists();
        mainList.setSelectedGroup(2);
    }

    public void onDClick(View v) {
        moveMarkerTo(3);
        mainList.setSelectedGroup(3);
        hideDetailLists();
    }

    public void onEClick(View v) {
        moveMarkerTo(4);
        mainList.setSelectedGroup(4);
        hideDetailLists();
    }

    public void onFClick(View v) {
        moveMarkerTo(5);
        mainList.setSelectedGroup(5);
        hideDetailLists();
    }

    public void onGClick(View v) {
        moveMarkerTo(6);
        mainList.setSelectedGroup(6);
        hideDetailLists();
    }

    public void onHClick(View v) {
        moveMarkerTo(7);
        mainList.setSelectedGroup(7);
        hideDetailLists();
    }

    public void onIClick(View v) {
        moveMarkerTo(8);
        mainList.setSelectedGroup(8);
        hideDetailLists();
    }

    public void onJClick(View v) {
        moveMarkerTo(9);
        mainList.setSelectedGroup(9);
        hideDetailLists();
    }

    public void onKClick(View v) {
        moveMarkerTo(10);
        mainList.setSelectedGroup(10);
        hideDetailLists();
    }

    public void onLClick(View v) {
        moveMarkerTo(11);
        mainList.setSelectedGroup(11);
        hideDetailLists();
    }
}
