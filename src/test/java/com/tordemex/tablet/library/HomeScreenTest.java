/*
 * Builds the launcher activity under a tall, narrow screen qualifier and drives its tile grid.
 * Each tile is brought into view by scrolling and a forced layout, then clicked, and the intent
 * the click started is read back. The tests check the tile titles and their order, and the
 * activity each tile opens. They also check that the favourites tile shows a dialog when no recipe
 * is marked favourite, and what the toolbar info icon, the buy button and the search menu item
 * open.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.CookingMethodActivity;
import com.tordemex.tablet.library.activities.DieteticsActivity;
import com.tordemex.tablet.library.activities.FavoritesActivity;
import com.tordemex.tablet.library.activities.FoodActivity;
import com.tordemex.tablet.library.activities.ImpressumActivity;
import com.tordemex.tablet.library.activities.MeatPartActivity;
import com.tordemex.tablet.library.activities.QuizActivity;
import com.tordemex.tablet.library.activities.RecipeActivity;
import com.tordemex.tablet.library.activities.SearchActivity;
import com.tordemex.tablet.library.activities.ShoppingListActivity;
import com.tordemex.tablet.library.activities.TutorialActivity;
import com.tordemex.tablet.library.activities.VideoActivity;
import com.tordemex.tablet.library.data.VideoDatabaseHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's jobs, through the real launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class HomeScreenTest {
    private PauliTabletActivity home;
    /**
     * Looked up once per test from the launcher's layout; tile relies on it.
     */
    private RecyclerView grid;

    @Before
    public void startHome() throws Exception {
        AndroidHost.startProcess();
        // setup() takes the activity from create to visible, so the grid's adapter is attached
        // before any tile is read.
        home = Robolectric.buildActivity(PauliTabletActivity.class).setup().get();
        grid = home.findViewById(R.id.main_recyclerview);
    }

    /**
     * scrollToPosition only records the target. The 480 by 2000 pixel measure and layout then
     * create view holders around it; without them findViewHolderForAdapterPosition returns null
     * and itemView throws.
     */
    private View tile(int position) {
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles the main looper so a posted activity start or dialog has run, then pops the next
     * started intent; null means the click started nothing.
     */
    private Intent clickTile(int position) {
        tile(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void gridShowsTheFixedTilesInOrder() {
        // The titles of tiles 4 and 5 append " A-Z" to their string; the first three tiles are the
        // three tutorial categories.
        List<String> expected = Arrays.asList(home.getString(R.string.title_tutorials_sous_vide),
                home.getString(R.string.title_tutorials_bromatology),
                home.getString(R.string.title_tutorials_avantgarde), home.getString(R.string.title_favorites),
                home.getString(R.string.title_recipe) + " A-Z", home.getString(R.string.title_food) + " A-Z",
                home.getString(R.string.title_cookingmethod), home.getString(R.string.title_dietetics),
                home.getString(R.string.title_videos), home.getString(R.string.title_meatpart),
                home.getString(R.string.title_questions), home.getString(R.string.title_shoppinglist));
        // The count is checked against the list first, so an added or removed tile fails here
        // before any title is compared.
        assertEquals(expected.size(), grid.getAdapter().getItemCount());
        for (int i = 0; i < expected.size(); i++) {
            TextView title = tile(i).findViewById(R.id.main_item_text);
            assertEquals(expected.get(i), title.getText().toString());
        }
    }

    @Test
    public void eachTileOpensItsActivity() {
        // The first three tiles all open TutorialActivity and differ only in the category extra,
        // which equals the tile position, 0, 1 or 2. The default of -1 marks a missing extra.
        Class<?>[] expected = {TutorialActivity.class, TutorialActivity.class, TutorialActivity.class,
                FavoritesActivity.class, RecipeActivity.class, FoodActivity.class, CookingMethodActivity.class,
                DieteticsActivity.class, VideoActivity.class, MeatPartActivity.class, QuizActivity.class,
                ShoppingListActivity.class};
        for (int i = 0; i < expected.length; i++) {
            Intent intent = clickTile(i);
            assertEquals(expected[i].getName(), intent.getComponent().getClassName());
            if (i < 3) {
                assertEquals(i, intent.getIntExtra("category", -1));
            }
        }
    }

    @Test
    public void favouritesWithoutAFavouriteShowTheDialog() throws Exception {
        // Clearing ZFAVORITE on every ZRECIPE row leaves no favourite. Tile 3 then starts nothing,
        // and a showing dialog is expected instead.
        VideoDatabaseHelper.openDatabase().execSQL("UPDATE ZRECIPE SET ZFAVORITE = 0");
        assertNull(clickTile(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void infoIconBuyButtonAndSearchOpenTheirScreens() {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The first toolbar child is the fallback. The loop overwrites it on every ImageButton it
        // meets, so the last ImageButton among the children is taken as the info icon.
        View info = toolbar.getChildAt(0);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                info = toolbar.getChildAt(i);
            }
        }
        info.performClick();
        assertEquals(ImpressumActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        View buy = home.findViewById(R.id.main_buyfullversion);
        // The buy button is visible in the default configuration and, like the info icon, opens
        // ImpressumActivity.
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        assertEquals(ImpressumActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // clickMenuItem dispatches the options-menu item directly, so the search entry must be
        // part of the activity's menu.
        shadowOf(home).clickMenuItem(R.id.main_menu_search);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
