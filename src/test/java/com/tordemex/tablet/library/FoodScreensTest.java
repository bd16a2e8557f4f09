/*
 * Starts the food, cooking-method and dietetics activities and the image viewer under Robolectric,
 * and drives them through their list fragments. The helpers drain the main looper, look up the
 * fragment in a pane id, force a layout so list rows exist, and click rows by position. On a phone
 * each click replaces the fragment in list_fragment0. Under the landscape tablet qualifier the
 * next levels appear in list_fragment1 and list_fragment2. Some groups show a detail directly in
 * the next pane. Other tests swap in a database handle that records every cursor it opens, or
 * switch the app config to full mode to lift row locks.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.CookingMethodActivity;
import com.tordemex.tablet.library.activities.DieteticsActivity;
import com.tordemex.tablet.library.activities.FoodActivity;
import com.tordemex.tablet.library.activities.ImageActivity;
import com.tordemex.tablet.library.activities.ImpressumActivity;
import com.tordemex.tablet.library.activities.WikipediaActivity;
import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.RecipeRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Food, cooking methods, dietetics and the image viewer, as the home tiles start them. */
@RunWith(RobolectricTestRunner.class)
public class FoodScreensTest {
    @Before
    public void start() throws Exception {
        AndroidHost.startProcess();
    }

    /**
     * Idles the main looper first so a transaction queued by an earlier click has committed;
     * otherwise the lookup could still return the previous fragment. Returns null when the pane
     * holds no fragment, which a tablet test asserts.
     */
    private static Fragment in(FragmentActivity a, int pane) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(pane);
    }

    /**
     * Casts the pane's fragment to ListFragment, so it throws ClassCastException while a detail
     * page fills that pane. The list is measured and laid out at 480 by 2000 pixels because
     * Robolectric runs no layout pass, and rows only exist after layout.
     */
    private static ListView list(FragmentActivity a, int pane) {
        ListView list = ((ListFragment) in(a, pane)).getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * position is a child index, which matches the adapter position only while the list sits at
     * its top, as it does after a fresh layout.
     */
    private static String row(ListView list, int position, int textId) {
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
    }

    /**
     * performItemClick runs the fragment's item-click listener. The looper is not idled here, so
     * the next call to in, list or text commits whatever the click queued.
     */
    private static void click(FragmentActivity a, int pane, int position) {
        ListView list = list(a, pane);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * The pane's fragment must already have a view; otherwise getView returns null and the cast
     * line throws.
     */
    private static String text(FragmentActivity a, int pane, int id) {
        return ((TextView) in(a, pane).getView().findViewById(id)).getText().toString();
    }

    /**
     * Every page fragment these tests read is expected to host its web view under R.id.webview.
     */
    private static WebView web(FragmentActivity a, int pane) {
        return in(a, pane).getView().findViewById(R.id.webview);
    }

    @Test
    public void foodGroupWithSeveralFoodsListsThemAndAFoodShowsItsDetail() {
        // Built without an intent; the first screen lists the food groups in list_fragment0.
        FoodActivity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
        assertEquals("Obst", row(list(food, R.id.list_fragment0), 2, R.id.one_line_list_title));
        // On the phone the click replaces the group list with that group's foods in the same pane,
        // so the same pane id is read again.
        click(food, R.id.list_fragment0, 2);
        ListView foods = list(food, R.id.list_fragment0);
        assertEquals(2, foods.getCount());
        assertEquals("Birne", row(foods, 1, R.id.chapter_list_item_title));
        // Clicking the first food shows its detail in the same pane: the title, a text starting
        // with the name, and a decoded image.
        click(food, R.id.list_fragment0, 0);
        assertEquals("Apfel", text(food, R.id.list_fragment0, R.id.fooddetail_title));
        assertTrue(text(food, R.id.list_fragment0, R.id.fooddetail_text).startsWith("Der Apfel"));
        ImageView image = in(food, R.id.list_fragment0).getView().findViewById(R.id.fooddetail_image);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void zoomShowsTheImageAndSelectedTextOffersWebAndWikipediaSearch() {
        FoodActivity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
        // Group 1 is expected to open its detail directly, since the next line reads the detail
        // view without a second click.
        click(food, R.id.list_fragment0, 1);
        View detail = in(food, R.id.list_fragment0).getView();
        // The zoom button starts ImageActivity with the image's asset path in the imageFullPath
        // extra. The viewer is then built from that same intent to check it can load the image.
        detail.findViewById(R.id.fooddetail_btn_imagezoom).performClick();
        Intent zoom = shadowOf(food).getNextStartedActivity();
        assertEquals("images_food/dinkel.jpg", zoom.getStringExtra("imageFullPath"));
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, zoom).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.imageview)).getDrawable());

        TextView text = detail.findViewById(R.id.fooddetail_text);
        // Selects characters 0 to 6 of the detail text, which are the six letters of the food
        // name.
        Selection.setSelection((Spannable) text.getText(), 0, 6);
        // The selection callback is driven by hand: startActionMode builds the menu, and
        // onActionItemClicked dispatches the chosen item.
        ActionMode.Callback callback = text.getCustomSelectionActionModeCallback();
        ActionMode mode = text.startActionMode(callback);
        // The item with id 6544 is expected to start a web search with the selected text as its
        // query extra.
        callback.onActionItemClicked(mode, mode.getMenu().findItem(6544));
        Intent search = shadowOf(food).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Dinkel", search.getStringExtra("query"));
        // A fresh action mode is started before each item click, so each click works on its own
        // menu.
        mode = text.startActionMode(callback);
        // The item with id 6545 is expected to start WikipediaActivity with the selection in
        // wikiSearchString.
        callback.onActionItemClicked(mode, mode.getMenu().findItem(6545));
        Intent wiki = shadowOf(food).getNextStartedActivity();
        assertEquals(WikipediaActivity.class.getName(), wiki.getComponent().getClassName());
        assertEquals("Dinkel", wiki.getStringExtra("wikiSearchString"));

        // selected from right to left
        Selection.setSelection((Spannable) text.getText(), 6, 0);
        // With start 6 and end 0, the selection runs backwards. The query is still the six
        // letters, so the callback has to order the bounds, 0 then 6, before cutting the text;
        // substring(6, 0) would throw.
        mode = text.startActionMode(callback);
        callback.onActionItemClicked(mode, mode.getMenu().findItem(6544));
        assertEquals("Dinkel", shadowOf(food).getNextStartedActivity().getStringExtra("query"));
        mode = text.startActionMode(callback);
        callback.onActionItemClicked(mode, mode.getMenu().findItem(6545));
        assertEquals("Dinkel", shadowOf(food).getNextStartedActivity().getStringExtra("wikiSearchString"));
    }

    /** The cursors that the app's queries open from now on. */
    private static List<Cursor> recordCursors() throws Exception {
        // Every cursor the replacement handle creates is appended here, in creation order, and the
        // list keeps filling after the method returns.
        List<Cursor> opened = new ArrayList<>();
        // Reflection reaches the private database field of the repository singleton, so renaming
        // that field breaks this helper.
        Field database = RecipeRepository.class.getDeclaredField("database");
        database.setAccessible(true);
        // The replacement handle is opened on the same file path, so queries see the same data.
        String path = ((SQLiteDatabase) database.get(RecipeRepository.getInstance())).getPath();
        // The cursor factory builds an ordinary SQLiteCursor and records it. The repository then
        // runs its queries through this read-write handle.
        database.set(RecipeRepository.getInstance(), SQLiteDatabase.openDatabase(path, (db, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            opened.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READWRITE));
        return opened;
    }

    @Test
    public void aCookingMethodPageClosesTheCursorItWasBuiltFrom() throws Exception {
        CookingMethodActivity cook = Robolectric.buildActivity(CookingMethodActivity.class).setup().get();
        // The first click and the list call run before recording starts, so only cursors opened by
        // the sub-page click below are counted.
        click(cook, R.id.list_fragment0, 0);
        list(cook, R.id.list_fragment0);
        List<Cursor> opened = recordCursors();
        click(cook, R.id.list_fragment0, 0);
        assertTrue(shadowOf(web(cook, R.id.list_fragment0)).getLastLoadDataWithBaseURL().data.contains("<h1>Blanchieren</h1>"));
        // Rendering the sub page opens exactly one cursor, and that cursor must be closed by the
        // time the page is shown.
        assertEquals(1, opened.size());
        assertTrue(opened.get(0).isClosed());
    }

    @Test
    public void cookingMethodWithSeveralSubsListsThemAndASubShowsItsPage() {
        CookingMethodActivity cook = Robolectric.buildActivity(CookingMethodActivity.class).setup().get();
        click(cook, R.id.list_fragment0, 0);
        ListView subs = list(cook, R.id.list_fragment0);
        // The first main method has three subs. The first sub renders generated HTML with its
        // heading and an image from the asset folder.
        assertEquals(3, subs.getCount());
        assertEquals("Pochieren", row(subs, 1, R.id.chapter_list_item_title));
        click(cook, R.id.list_fragment0, 0);
        String page = shadowOf(web(cook, R.id.list_fragment0)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h1>Blanchieren</h1>"));
        assertTrue(page.contains("file:///android_asset/images_cookingmethods/blanchieren.jpg"));
    }

    @Test
    public void dieteticsTopicShowsItsPageOverTheList() {
        DieteticsActivity diet = Robolectric.buildActivity(DieteticsActivity.class).setup().get();
        // Dietetics topic 1 loads a bundled HTML file by URL into the same pane, instead of
        // generated HTML.
        click(diet, R.id.list_fragment0, 1);
        assertEquals("file:///android_asset/html/Dietetics/de/vitamine.htm",
                shadowOf(web(diet, R.id.list_fragment0)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletFoodListsBesideTheGroupsAndASingleFoodOpensAtOnce() {
        FoodActivity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
        // On the tablet, the group click fills list_fragment1 with three foods. A food click then
        // fills list_fragment2 and makes that pane visible.
        click(food, R.id.list_fragment0, 0);
        assertEquals(3, list(food, R.id.list_fragment1).getCount());
        click(food, R.id.list_fragment1, 0);
        assertEquals("Karotte", text(food, R.id.list_fragment2, R.id.fooddetail_title));
        assertEquals(View.VISIBLE, food.findViewById(R.id.list_fragment2).getVisibility());
        // Group 1 opens its detail directly in list_fragment1. The old food detail is removed from
        // list_fragment2, and that pane is hidden, so it does not stay beside the new detail.
        click(food, R.id.list_fragment0, 1);
        assertEquals("Dinkel", text(food, R.id.list_fragment1, R.id.fooddetail_title));
        assertNull(in(food, R.id.list_fragment2));
        assertEquals(View.INVISIBLE, food.findViewById(R.id.list_fragment2).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletCookingMethodListsBesideTheMainsAndASingleSubOpensAtOnce() {
        CookingMethodActivity cook = Robolectric.buildActivity(CookingMethodActivity.class).setup().get();
        click(cook, R.id.list_fragment0, 0);
        assertEquals(3, list(cook, R.id.list_fragment1).getCount());
        // The second sub's page lands in list_fragment2. The second main method then opens its
        // page directly in list_fragment1, and the third pane is hidden again.
        click(cook, R.id.list_fragment1, 1);
        assertTrue(shadowOf(web(cook, R.id.list_fragment2)).getLastLoadDataWithBaseURL().data.contains("<h1>Pochieren</h1>"));
        click(cook, R.id.list_fragment0, 1);
        assertTrue(shadowOf(web(cook, R.id.list_fragment1)).getLastLoadDataWithBaseURL().data.contains("<h1>Kurzbraten</h1>"));
        assertEquals(View.INVISIBLE, cook.findViewById(R.id.list_fragment2).getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletDieteticsPageBesideTheList() {
        DieteticsActivity diet = Robolectric.buildActivity(DieteticsActivity.class).setup().get();
        // On the tablet the topic page goes to list_fragment1, while list_fragment0 keeps the
        // list.
        click(diet, R.id.list_fragment0, 0);
        assertEquals("file:///android_asset/html/Dietetics/de/naehrstoffe.htm",
                shadowOf(web(diet, R.id.list_fragment1)).getLastLoadedUrl());
        assertTrue(in(diet, R.id.list_fragment0) instanceof ListFragment);
    }

    @Test
    public void lockedRowsShowTheFreeVersionDialogWhoseButtonOpensTheInfoScreenUntilTheConfigIsFull() throws Exception {
        FoodActivity food = Robolectric.buildActivity(FoodActivity.class).setup().get();
        click(food, R.id.list_fragment0, 0);
        ListView foods = list(food, R.id.list_fragment0);
        assertEquals("Spinat", row(foods, 1, R.id.chapter_list_item_title));
        // Spinat in the first group is locked: its row shows item_lock. Clicking it opens the
        // free-version dialog instead of the detail, and the list fragment stays in place.
        assertEquals(View.VISIBLE, foods.getChildAt(1).findViewById(R.id.item_lock).getVisibility());
        click(food, R.id.list_fragment0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(food.getString(R.string.freeversion_restriction_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(in(food, R.id.list_fragment0) instanceof ListFragment);
        // The positive button starts ImpressumActivity and closes the dialog; idling lets the
        // dismissal run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImpressumActivity.class.getName(), shadowOf(food).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        CookingMethodActivity cook = Robolectric.buildActivity(CookingMethodActivity.class).setup().get();
        click(cook, R.id.list_fragment0, 0);
        // Clears the dialog recorded from the food screen, so getLatestDialog can only return one
        // opened by the next click on the third sub of the first main method.
        ShadowDialog.reset();
        click(cook, R.id.list_fragment0, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Switching the config to full mode lifts the lock at once. The same row, clicked on the
        // food list still showing, opens Spinat's detail without the activity being rebuilt.
        AppConfig.getInstance(food).setConfig(new JSONObject("{\"mode\":\"full\"}"));
        click(food, R.id.list_fragment0, 1);
        assertEquals("Spinat", text(food, R.id.list_fragment0, R.id.fooddetail_title));
    }
}
