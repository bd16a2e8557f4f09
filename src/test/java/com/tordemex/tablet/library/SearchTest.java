/*
 * Tests the search screen and the A-Z lists, which both run in SearchActivity, plus the
 * text-selection items on the recipe screens. open() builds the activity from an intent and keeps
 * it and its expandable list in fields that type, rows and tap then use. type sets the SearchView
 * query without submitting it, and the lists are expected to update from that alone; group 0 holds
 * recipes and group 1 foods. rows() builds each child view straight from the adapter, so no layout
 * is needed, and marks a row whose lock icon is visible.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.FavoritesActivity;
import com.tordemex.tablet.library.activities.FoodActivity;
import com.tordemex.tablet.library.activities.RecipeActivity;
import com.tordemex.tablet.library.activities.RecipeDetailActivity;
import com.tordemex.tablet.library.activities.SearchActivity;
import com.tordemex.tablet.library.activities.WikipediaActivity;
import com.tordemex.tablet.library.data.VideoDatabaseHelper;
import com.tordemex.tablet.library.fragments.FoodDetailFragment;
import com.tordemex.tablet.library.fragments.RecipeDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Search, the A-Z lists and the activities' selection items; the search and lock rules. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Robolectric qualifiers for a 600dp-wide, 1024x768dp landscape tablet, giving SearchActivity
     * its detail pane.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp-land";
    /**
     * Set by open() or directly in a test; every helper below reads these two fields, so a test
     * must open a screen first.
     */
    private SearchActivity search;
    private ExpandableListView list;

    @Before
    public void startProcess() throws Exception {
        // Runs before every test, so each test starts on the state this call prepares.
        AndroidHost.startProcess();
    }

    /** As the home screen's search item starts it, or with the intent an A-Z item built. */
    private void open(Intent intent) {
        // setup() takes the activity to resumed and visible, so its search view and list exist.
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        list = search.findViewById(R.id.search_recipe_list);
    }

    private void openSearch() {
        open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
    }

    /**
     * Passing false updates the query without submitting it.
     */
    private void type(String text) {
        ((SearchView) search.findViewById(R.id.search_string_input)).setQuery(text, false);
    }

    /** The rows shown in a group, a locked row marked. */
    private List<String> rows(int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            // getChildView with a null convertView inflates a fresh row, so each row is read
            // independently of layout.
            View row = adapter.getChildView(group, i, false, null, list);
            rows.add(((TextView) row.findViewById(R.id.chapter_list_item_title)).getText()
                    + (row.findViewById(R.id.item_lock).getVisibility() == View.VISIBLE ? " (locked)" : ""));
        }
        return rows;
    }

    private void tap(int group, int child) {
        // The packed child position is turned into the flat position the ListView uses, which
        // counts group headers and the rows of groups above.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment fragmentIn(int container) {
        return search.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void searchListsRecipesAndFoodsAsTypedAndOpensThem() {
        openSearch();
        // The query field takes focus as soon as the screen opens.
        assertTrue(search.findViewById(R.id.search_string_input).hasFocus());
        type("el");
        // Tomatensuppe has no "el" in its name and is listed through an ingredient; it is locked.
        assertEquals(Arrays.asList("Apfelkuchen", "Kalbsgeschnetzeltes", "Kartoffelsuppe", "Tomatensuppe (locked)"), rows(0));
        assertEquals(Arrays.asList("Apfel", "Dinkel"), rows(1));
        // Child 2 of the recipe group is Kartoffelsuppe, which starts RecipeDetailActivity with
        // recipeID 1.
        tap(0, 2);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("recipeID", -1));
        tap(1, 1);
        // On a phone a tapped food replaces the list fragment with the food detail instead of
        // starting an activity.
        assertEquals("Dinkel", ((TextView) fragmentIn(R.id.search_list_fragment).getView().findViewById(R.id.fooddetail_title)).getText());
    }

    @Test
    public void eachSearchClosesTheCursorsItReplacesAndClosingTheScreenClosesTheLast() {
        // The controller is kept so the lifecycle can later be driven to destroy.
        ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup();
        search = screen.get();
        list = search.findViewById(R.id.search_recipe_list);
        type("el");
        ExpandableListAdapter before = list.getExpandableListAdapter();
        type("e");
        ExpandableListAdapter after = list.getExpandableListAdapter();
        // The adapter's groups are Cursors; a new query must close the old recipe and food cursors
        // while the new ones stay open.
        assertTrue(((Cursor) before.getGroup(0)).isClosed() && ((Cursor) before.getGroup(1)).isClosed());
        assertFalse(((Cursor) after.getGroup(0)).isClosed() || ((Cursor) after.getGroup(1)).isClosed());
        // Destroying the screen closes the cursors of the last search.
        screen.pause().stop().destroy();
        assertTrue(((Cursor) after.getGroup(0)).isClosed() && ((Cursor) after.getGroup(1)).isClosed());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void onATabletTheChoiceOpensInTheDetailPaneAndTheFooterClosesIt() {
        openSearch();
        type("el");
        tap(0, 2);
        assertTrue(fragmentIn(R.id.search_detail_fragment) instanceof RecipeDetailFragment);
        ArrayList<View> close = new ArrayList<>();
        // The footer's close button is found by its label anywhere in the window.
        search.getWindow().getDecorView().findViewsWithText(close, search.getString(R.string.footer_close), View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragmentIn(R.id.search_detail_fragment));
        // Food row 0 opens in the same detail pane the recipe used.
        tap(1, 0);
        assertTrue(fragmentIn(R.id.search_detail_fragment) instanceof FoodDetailFragment);
    }

    @Test
    public void theAzItemsOpenOneAlphabeticalGroupFilteredAsTyped() {
        RecipeActivity recipes = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        // The A-Z item starts SearchActivity with an intent that makes it show one alphabetical
        // group.
        shadowOf(recipes).clickMenuItem(R.id.menu_recipe_az);
        Intent intent = shadowOf(recipes).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(Arrays.asList("Apfelkuchen", "Kalbsgeschnetzeltes", "Kartoffelsuppe", "Schokoladencreme",
                "Tomatensuppe (locked)"), rows(0));
        type("suppe");
        assertEquals(Arrays.asList("Kartoffelsuppe", "Tomatensuppe (locked)"), rows(0));

        FoodActivity foods = Robolectric.buildActivity(FoodActivity.class).setup().get();
        shadowOf(foods).clickMenuItem(R.id.menu_recipe_az);
        open(shadowOf(foods).getNextStartedActivity());
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(Arrays.asList("Apfel", "Birne", "Dinkel", "Karotte", "Spinat", "Zucchini"), rows(0));
        // Only foods containing "i" stay, in alphabetical order.
        type("i");
        assertEquals(Arrays.asList("Birne", "Dinkel", "Spinat", "Zucchini"), rows(0));
    }

    /** Starts the floating action mode that a WebView starts for a selection and clicks item i. */
    private static Intent clickSelectionItem(Activity activity, int i, String selected) throws Exception {
        WebView web = activity.findViewById(R.id.recipe_detail_webview);
        // This callback adds no items, yet the two search items must come first, so they are added
        // by the screen's own handling of the mode.
        ActionMode mode = web.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode mode) { }
        }, ActionMode.TYPE_FLOATING);
        assertEquals(Arrays.asList(activity.getString(R.string.menu_wikipedia), activity.getString(R.string.menu_websearch)),
                Arrays.asList(mode.getMenu().getItem(0).getTitle().toString(), mode.getMenu().getItem(1).getTitle().toString()));
        MenuItem item = mode.getMenu().getItem(i);
        // invoke() on the menu item implementation, reached by reflection, runs the same action a
        // tap would.
        item.getClass().getMethod("invoke").invoke(item); // what a tap on the item runs
        // The item asks the WebView for the selection with JavaScript; the answer is passed back
        // as a quoted string, the way a JavaScript string result arrives.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + selected + "\"");
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertSelectionItemsSearch(Activity activity) throws Exception {
        Intent wikipedia = clickSelectionItem(activity, 0, "Muskatnuss");
        assertEquals(WikipediaActivity.class.getName(), wikipedia.getComponent().getClassName());
        assertEquals("Muskatnuss", wikipedia.getStringExtra("wikiSearchString"));
        Intent web = clickSelectionItem(activity, 1, "Rahm");
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals("Rahm", web.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void theRecipeScreensSelectionItemsSearchTheSelectedText() throws Exception {
        // Phone recipe screen for recipe 1.
        assertSelectionItemsSearch(Robolectric.buildActivity(RecipeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class).putExtra("recipeID", 1)).setup().get());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void onATabletTheSelectionItemsSearchTheSelectedTextAndATextKeepsItsOwnItems() throws Exception {
        openSearch();
        type("Kartoffel");
        // The first match opens in the tablet's detail pane inside SearchActivity.
        tap(0, 0);
        assertSelectionItemsSearch(search);
        TextView preparation = search.findViewById(R.id.recipe_detail_preparation);
        ActionMode mode = preparation.startActionMode(preparation.getCustomSelectionActionModeCallback(), ActionMode.TYPE_FLOATING);
        // The preparation text's own mode must still hold items 6543 and 6544, so the web view's
        // items do not replace them.
        assertNotNull(mode.getMenu().findItem(6543));
        assertNotNull(mode.getMenu().findItem(6544));

        RecipeActivity recipes = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        Bundle recipe = new Bundle();
        // Recipe ids travel under the key "ID" in the bundle handed to onRecipeSelected.
        recipe.putInt("ID", 1);
        recipes.onRecipeSelected(recipe);
        // Lets the detail fragment transaction commit before its web view is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertSelectionItemsSearch(recipes);
    }

    @Test
    public void aRecipeMatchesByNameOrIngredientInAnyAsciiCaseAndNoMatchLeavesNothingToChoose() {
        openSearch();
        // Upper-case "MUSKAT" matches the ingredient Muskatnuss of Kartoffelsuppe; no food
        // matches.
        type("MUSKAT");
        assertEquals(Arrays.asList("Kartoffelsuppe"), rows(0));
        assertEquals(Collections.emptyList(), rows(1));
        type("kartoffelSUPPE");
        assertEquals(Arrays.asList("Kartoffelsuppe"), rows(0));
        // A query with no match leaves both groups empty, so there is nothing to tap.
        type("xyz");
        assertEquals(Collections.emptyList(), rows(0));
        assertEquals(Collections.emptyList(), rows(1));
    }

    @Test
    public void aLockedRecipeOpensTheFreeVersionDialogInsteadOfItsDetail() throws Exception {
        openSearch();
        type("Tomaten");
        assertEquals(Arrays.asList("Tomatensuppe (locked)"), rows(0));
        tap(0, 0);
        // A tap on the locked row opens the free-version dialog and starts nothing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Marking recipe 2 as a favourite puts it in the favourites list, where it is the third
        // row.
        VideoDatabaseHelper.openDatabase().execSQL("UPDATE ZRECIPE SET ZFAVORITE = 1 WHERE Z_PK = 2");
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView rows = favorites.findViewById(android.R.id.list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 1000);
        View tomatensuppe = rows.getChildAt(2);
        assertEquals(View.VISIBLE, tomatensuppe.findViewById(R.id.item_lock).getVisibility());
        // Clears the dialog from the search step, so the assertion below sees only the dialog this
        // click opens.
        ShadowDialog.reset();
        // The locked row in the favourites list must also open the dialog instead of the recipe.
        rows.performItemClick(tomatensuppe, 2, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(favorites).getNextStartedActivity());
    }
}
