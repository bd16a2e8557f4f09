/*
 * Drives the favourites activity under Robolectric, starting it with an explicit intent, and
 * checks it only through its views. Rows are read after a forced layout, and taps go through
 * performItemClick with the main looper drained afterwards. On a phone a tap is expected to start
 * the recipe detail activity. Under the landscape tablet qualifier the same tap fills a preview
 * web view in place, and the footer favourite button then removes that entry from the list.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.FavoritesActivity;
import com.tordemex.tablet.library.activities.RecipeDetailActivity;
import com.tordemex.tablet.library.fragments.RecipeDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The favourites screen as the home tile starts it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Rebuilt for each test by startFavorites, so no activity state carries from one test to the
     * other.
     */
    private FavoritesActivity favorites;

    @Before
    public void startFavorites() throws Exception {
        AndroidHost.startProcess();
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views and list adapter exist before get() returns.
        favorites = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class)).setup().get();
    }

    /**
     * Robolectric runs no real layout pass, and a ListView only creates row views during layout.
     * Without this exact 600 by 1000 pixel measure and layout, getChildCount would be 0 and no row
     * could be read or clicked.
     */
    private ListView list() {
        ListView list = favorites.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
        return list;
    }

    /**
     * Collects each visible row's title in child order. Only rows that fit inside the 1000-pixel
     * frame exist, so a longer list would be cut short here.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.chapter_list_item_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the row the way the framework does, passing its view, position and adapter id. It
     * then idles the main looper so posted work, such as a fragment transaction or an activity
     * start, has run before the caller asserts.
     */
    private void tap(int row) {
        ListView list = list();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritesAreListedByNameAndATapOpensTheRecipe() {
        assertEquals(favorites.getString(R.string.title_favorites),
                ((Toolbar) favorites.findViewById(R.id.toolbar)).getTitle().toString());
        // This is the listing order, so tap(1) below hits the second entry.
        assertEquals(Arrays.asList("Kalbsgeschnetzeltes", "Kartoffelsuppe"), titles());
        tap(1);
        // getNextStartedActivity pops the intent the tap recorded; it would be null if the tap had
        // started nothing.
        Intent intent = shadowOf(favorites).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The second row is expected to carry recipe id 1 under the recipeID extra; the default of
        // -1 would show the extra was missing.
        assertEquals(1, intent.getIntExtra("recipeID", -1));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void onATabletTheFavouritePreviewsExpandsAndUnfavouritingRefreshesTheList() {
        // On this layout the tap is expected to load the recipe into the preview web view as HTML,
        // with the name as its heading.
        tap(1);
        WebView preview = favorites.findViewById(R.id.favorite_detail_webview);
        assertTrue(shadowOf(preview).getLastLoadDataWithBaseURL().data.contains("<h1>Kartoffelsuppe</h1>"));

        ((ViewGroup) preview.getParent()).getChildAt(0).performClick();
        // The clicked view is the first child of the preview's parent, found only by position.
        // Idling lets the click's fragment transaction commit before the detail pane and its
        // fragment are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.detail_fragment).getVisibility());
        assertTrue(favorites.getSupportFragmentManager().findFragmentById(R.id.detail_fragment)
                instanceof RecipeDetailFragment);

        // With the recipe open, the footer favourite button unfavourites it. After idling, the
        // list is re-read and only the other entry remains, and list_fragment1 is expected to be
        // hidden.
        favorites.findViewById(R.id.footer_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Kalbsgeschnetzeltes"), titles());
        assertEquals(View.INVISIBLE, favorites.findViewById(R.id.list_fragment1).getVisibility());
    }
}
