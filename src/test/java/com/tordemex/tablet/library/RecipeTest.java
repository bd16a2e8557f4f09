/*
 * Drives the recipe screens under Robolectric through the same view, dialog and intent calls a
 * user's taps end in, and checks what each screen shows and stores. The helpers build activities
 * with setup(), lay out chapter lists at a fixed size so their rows exist, click rows and read
 * back the next started intent, and open bottom-bar or footer items and press the buttons of the
 * latest dialog. Most helpers idle the main looper after acting, so posted fragment transactions
 * and dialogs have run before a test asserts. Tests marked with the TABLET qualifiers get that
 * device configuration, where one RecipeActivity holds the level panes and the detail pane.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.AnnotationActivity;
import com.tordemex.tablet.library.activities.RecipeActivity;
import com.tordemex.tablet.library.activities.RecipeDetailActivity;
import com.tordemex.tablet.library.activities.WikipediaActivity;
import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.ChapterAdapter;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.VideoDatabaseHelper;
import com.tordemex.tablet.library.data.model2.Section;
import com.tordemex.tablet.library.data.model2.SyncRecord;
import com.tordemex.tablet.library.fragments.RecipeDetailFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The recipes, from the chapter lists to the annotation screen, on phone and tablet. */
@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
    /**
     * Robolectric qualifiers for a smallest width of 600dp and a 1024x768dp landscape screen; each
     * test annotated with them gets the resources for that configuration, with list_fragment1,
     * list_fragment2 and the detail pane in the activity's layout.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp-land";

    /**
     * Runs before every test, so each test builds its activities on the state that start call
     * prepares; the expected names, amounts and ids below assume the recipe data the app reads
     * after it.
     */
    @Before
    public void start() throws Exception {
        AndroidHost.startProcess();
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper, such as fragment transactions
        // committed by a click and dialogs posted to show.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the chapter list in the container, laid out. */
    private static ListView list(FragmentActivity a, int container) {
        // Pending fragment transactions must run first, or the fragment a click has just placed
        // into the container is not found and the cast gets null.
        idle();
        ListView l = ((ListFragment) a.getSupportFragmentManager().findFragmentById(container)).getListView();
        // A ListView creates its row views only during layout; 480x2000 pixels leaves room for
        // every row the tests read, and as the list is never scrolled, child index equals adapter
        // position.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 2000);
        return l;
    }

    private static String row(ListView l, int position) {
        View v = l.getChildAt(position);
        // Joins index and title with one space, e.g. "1." and "Suppen" give "1. Suppen", or "2.1"
        // and "Fleischgerichte" give "2.1 Fleischgerichte".
        return ((TextView) v.findViewById(R.id.chapter_list_item_index)).getText() + " "
                + ((TextView) v.findViewById(R.id.chapter_list_item_title)).getText();
    }

    private static Intent click(Activity a, ListView l, int position) {
        // performItemClick calls the list's item click listener with the row, position and id just
        // as a tap would.
        l.performItemClick(l.getChildAt(position), position, l.getItemIdAtPosition(position));
        idle();
        // Null when the click started no activity, as on a tablet where a pane is filled instead
        // or when a dialog opens for a locked row.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A phone RecipeActivity started with the intent the chapter list built. */
    private static RecipeActivity chapter(Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its fragments and lists exist on return.
        return Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
    }

    /** The recipe screen as RecipeActivity.onRecipeSelected starts it on a phone. */
    private static RecipeDetailActivity detail(int recipeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class);
        // The recipe is chosen only by the int extra "recipeID"; with no matching recipe the
        // screen has nothing to show.
        return Robolectric.buildActivity(RecipeDetailActivity.class, intent.putExtra("recipeID", recipeId)).setup().get();
    }

    /** Picks an item of the phone's bottom app bar. */
    private static void menu(RecipeDetailActivity a, int item) {
        // performIdentifierAction runs the handler a tap on that bar item runs; flag 0 asks for no
        // extra behaviour.
        a.bottomBar.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static String table(Activity a) {
        // The ingredient table is loaded with loadDataWithBaseURL; the shadow keeps the last HTML
        // handed to it, so tests match against that string.
        return shadowOf((WebView) a.findViewById(R.id.recipe_detail_webview)).getLastLoadDataWithBaseURL().data;
    }

    private static TextView preparation(Activity a) {
        return a.findViewById(R.id.recipe_detail_preparation);
    }

    private static <T> T[] spans(Activity a, Class<T> type) {
        CharSequence text = preparation(a).getText();
        // Casts the text to Spanned, which holds because the preparation text is set with spans;
        // the range 0 to length returns every span of the type.
        return ((Spanned) text).getSpans(0, text.length(), type);
    }

    private static AlertDialog dialog() {
        // Casts to the AppCompat AlertDialog, which the amount, font, note, lock and annotation
        // dialogs are expected to be; the share list is a framework dialog and is cast separately
        // in share().
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void button(int which) {
        // Takes DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; idling
        // afterwards lets the dialog's listener finish its reload of the screen.
        dialog().getButton(which).performClick();
        idle();
    }

    private static String dialogTitle() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The view the recipe's dialogs put into their layout (seek bar, note field). */
    private static View dialogField() {
        ViewGroup custom = dialog().findViewById(androidx.appcompat.R.id.custom);
        // Relies on the dialog's own view sitting as the first child of a wrapper inside the
        // custom panel, with the seek bar or note field as that view's first child.
        return ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
    }

    /** Selects a part of the preparation text and starts its selection action mode. */
    private static ActionMode select(Activity a, int start, int end) {
        TextView text = preparation(a);
        // setSelection accepts a start greater than the end, which is how a selection dragged
        // backwards is recreated.
        Selection.setSelection((Spannable) text.getText(), start, end);
        // Starting the mode with the TextView's own custom callback calls its onCreateActionMode,
        // so the returned mode's menu holds the items the app adds.
        return text.startActionMode(text.getCustomSelectionActionModeCallback(), ActionMode.TYPE_FLOATING);
    }

    private static void share(RecipeDetailActivity a, int option) {
        menu(a, R.id.recipedetail_menu_share);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        idle();
    }

    private static void pickAmount(RecipeDetailActivity a, int index) {
        menu(a, R.id.recipedetail_menu_amount);
        // Picks the list entry at index, then the positive button applies it; the index is a
        // position in the amount list, not the amount itself.
        dialog().getListView().performItemClick(null, index, index);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void browseOpensSubChaptersThenRecipes() {
        // Without extras the activity lists the top-level chapters.
        RecipeActivity top = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        ListView chapters = list(top, R.id.list_fragment0);
        assertEquals("1. Suppen", row(chapters, 0));
        assertEquals("2. Hauptgerichte", row(chapters, 1));
        assertEquals("3. Desserts", row(chapters, 2));
        // On a phone, clicking a chapter with subchapters returns an intent for another
        // RecipeActivity, which chapter() starts to list that chapter's contents.
        RecipeActivity main = chapter(click(top, chapters, 1));
        ListView sub = list(main, R.id.list_fragment0);
        assertEquals("2.1 Fleischgerichte", row(sub, 0));
        RecipeActivity meat = chapter(click(main, sub, 0));
        // Row 0 of the meat subchapter is a recipe, so the click builds an intent for
        // RecipeDetailActivity carrying recipeID 3.
        Intent recipe = click(meat, list(meat, R.id.list_fragment0), 0);
        assertEquals(RecipeDetailActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(3, recipe.getIntExtra("recipeID", -1));
    }

    /** Clicks the rows in list_fragment0, 1, 2 of a tablet RecipeActivity. */
    private static RecipeActivity tablet(int... rows) {
        RecipeActivity a = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        int[] panes = {R.id.list_fragment0, R.id.list_fragment1, R.id.list_fragment2};
        // On a tablet each click fills the next pane inside the same activity, so no activity may
        // start; e.g. tablet(1, 0) clicks row 1 in list_fragment0 and row 0 in list_fragment1,
        // which leaves list_fragment2 showing that subchapter's recipes.
        for (int i = 0; i < rows.length; i++) {
            assertNull(click(a, list(a, panes[i]), rows[i]));
        }
        return a;
    }

    @Test
    public void recycledRowsKeepTheLayoutOfTheirSectionType() {
        // The top-level sections plus the contents of section 1 make a list longer than a
        // 100-pixel-high view can show, so scrolling forces rows to be recycled between sections
        // of different kinds.
        List<Section> sections = RecipeRepository.getChapterContents(RecipeRepository.EMPTY_ITEM);
        sections.addAll(RecipeRepository.getChapterContents(sections.get(1)));
        ListView l = new ListView(RuntimeEnvironment.getApplication());
        l.setAdapter(new ChapterAdapter(RuntimeEnvironment.getApplication(), sections));
        for (int first = 0; first < sections.size(); first++) {
            // Putting position first at the top and laying out again moves rows out of view into
            // the recycler and reuses them for those coming in.
            l.setSelection(first);
            l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            l.layout(0, 0, 480, 100);
            for (int i = 0; i < l.getChildCount(); i++) {
                // Hidden sections use the two-column row, whose index sits directly in the row.
                View row = l.getChildAt(i);
                // getFirstVisiblePosition() plus the child index gives the adapter position the
                // child row stands for.
                assertEquals(sections.get(l.getFirstVisiblePosition() + i).getHidden(),
                        row.findViewById(R.id.chapter_list_item_index).getParent() == row);
            }
        }
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletFillsTheLevelPanesAndTheDetailPane() {
        RecipeActivity a = tablet(1, 0);
        assertEquals("2.1 Fleischgerichte", row(list(a, R.id.list_fragment1), 0));
        assertEquals("Rezept Kalbsgeschnetzeltes", row(list(a, R.id.list_fragment2), 0));
        // The detail pane stays hidden until a recipe is picked.
        assertEquals(View.GONE, a.findViewById(R.id.recipe_detail_fragment).getVisibility());
        // Clicking a recipe on a tablet starts no activity; a RecipeDetailFragment appears in the
        // now visible detail pane.
        assertNull(click(a, list(a, R.id.list_fragment2), 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.recipe_detail_fragment).getVisibility());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment) instanceof RecipeDetailFragment);
        assertTrue(table(a).contains("<h1>Kalbsgeschnetzeltes</h1>"));
    }

    @Test
    public void readShowsTableAndPreparationText() {
        RecipeDetailActivity a = detail(4);
        String table = table(a);
        assertTrue(table.contains("<h1>Apfelkuchen</h1>"));
        // "12.0 Stück" is the recipe's amount as the table header shows it, unscaled.
        assertTrue(table.contains("12.0 Stück"));
        // Ingredient groups keep their order: the Teig heading comes before the Belag heading.
        assertTrue(table.indexOf("<h3>Teig</h3>") < table.indexOf("<h3>Belag</h3>"));
        // Matches the exact row markup, including the space before the closing bracket of the
        // amount cell.
        assertTrue(table.contains("Mehl</td><td class=\"amount\" >250 g"));
        String text = preparation(a).getText().toString();
        // The preparation text starts with its group heading, a blank line and then the first
        // step.
        assertTrue(text.startsWith("Teig\n\nMehl, Butter, Zucker und Ei rasch zu einem Teig kneten.\n"));
        assertTrue(text.contains("Fertigstellen"));
        assertEquals(5, spans(a, BulletSpan.class).length);

        RecipeDetailActivity soup = detail(1);
        CharSequence soupText = preparation(soup).getText();
        // Recipe 1 has two stored annotations, each shown as a BackgroundColorSpan over its range;
        // the first covers "Vorbereitung".
        BackgroundColorSpan[] marks = spans(soup, BackgroundColorSpan.class);
        assertEquals(2, marks.length);
        assertEquals("Vorbereitung", soupText.subSequence(((Spanned) soupText).getSpanStart(marks[0]),
                ((Spanned) soupText).getSpanEnd(marks[0])).toString());
        // A user note is appended at the end of the text under its own heading line.
        assertTrue(preparation(detail(3)).getText().toString().contains("Eigene Notiz\nMit Reis servieren.\n"));
    }

    @Test
    public void aRecipeWithoutTextOrIngredientsOpensAndSharesByMail() {
        // Only the ZRECIPE row is inserted, so recipe 6 has no text or ingredient rows; the screen
        // must still build its table, leave the preparation empty and share by mail.
        VideoDatabaseHelper.openDatabase().execSQL("INSERT INTO ZRECIPE (Z_PK, ZNAME, ZLOCK, ZCHAPTER, ZCHAPTERPOSITION, ZFAVORITE, "
                + "ZAMOUNT, ZUNIT, ZGROUPNAME, ZNAME2, ZSAISON, ZCOPYRIGHT, ZAUTHOR, ZNAME_DE) VALUES (6, 'Grundbrühe', 0, 1, 3, 0, "
                + "4, 'Pers', 'Suppen', 'Brühe als Grundlage', 'Ganzjährig', 'Kochschule', 'Kochschule', 'Grundbrühe')");
        RecipeDetailActivity a = detail(6);
        assertTrue(table(a).contains("<h1>Grundbrühe</h1>"));
        assertEquals("", preparation(a).getText().toString());
        share(a, 0);
        // The started intent is the chooser; the mail intent sits in its EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Rezept: Grundbrühe", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void amountRescalesTheIngredientTableAndAbortKeepsIt() {
        RecipeDetailActivity a = detail(1);
        // Index 7 is expected to stand for 8 persons, after which the Kartoffeln amount reads 1200
        // g.
        pickAmount(a, 7);
        assertTrue(table(a).contains("8 Personen"));
        assertTrue(table(a).contains("Kartoffeln</td><td class=\"amount\" >1200 g"));

        // a quantity tapped and then aborted changes nothing
        menu(a, R.id.recipedetail_menu_amount);
        // Index 3 is tapped and cancelled; reopening and confirming straight away must keep 8
        // persons, so the cancelled tap is neither applied nor left as the preselected entry.
        dialog().getListView().performItemClick(null, 3, 3);
        button(DialogInterface.BUTTON_NEGATIVE);
        menu(a, R.id.recipedetail_menu_amount);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(table(a).contains("8 Personen"));
        assertTrue(table(a).contains("Kartoffeln</td><td class=\"amount\" >1200 g"));
    }

    @Test
    public void fontDialogSetsResetsAndCancels() {
        RecipeDetailActivity a = detail(1);
        menu(a, R.id.recipedetail_menu_textsize);
        ((SeekBar) dialogField()).setProgress(12);
        button(DialogInterface.BUTTON_POSITIVE);
        // Progress 12 is expected to give a relative size of 24/18, about 1.333; the reset below
        // brings the span back to 1 and the table to 18px.
        assertEquals(24 / 18f, spans(a, RelativeSizeSpan.class)[0].getSizeChange(), 0.001f);

        menu(a, R.id.recipedetail_menu_textsize);
        ((SeekBar) dialogField()).setProgress(0);
        // The negative button drops the moved seek bar and keeps the earlier size.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(24 / 18f, spans(a, RelativeSizeSpan.class)[0].getSizeChange(), 0.001f);

        menu(a, R.id.recipedetail_menu_textsize);
        // The neutral button resets the size without any seek bar change.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1f, spans(a, RelativeSizeSpan.class)[0].getSizeChange(), 0.001f);
        assertTrue(table(a).contains("font-size: 18px"));
    }

    @Test
    public void noteIsSavedAndShown() {
        RecipeDetailActivity a = detail(3);
        menu(a, R.id.recipedetail_menu_note);
        EditText field = (EditText) dialogField();
        // The note field opens filled with the stored note of recipe 3.
        assertEquals("Mit Reis servieren.", field.getText().toString());
        field.setText("Ohne Salz.");
        button(DialogInterface.BUTTON_POSITIVE);
        // Saving writes the note to the repository and reloads the preparation text, which ends
        // with the new note.
        assertEquals("Ohne Salz.", RecipeRepository.getRecipe(3).getUserNote());
        assertTrue(preparation(a).getText().toString().endsWith("Eigene Notiz\nOhne Salz.\n"));
    }

    @Test
    public void shareSendsAMailOrPrints() throws Exception {
        RecipeDetailActivity a = detail(1);
        share(a, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Mail goes through a chooser wrapping ACTION_SENDTO with a "mailto:" URI, carrying
        // subject, HTML and plain text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Rezept: Kartoffelsuppe", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("Gesendet aus der App Kochschule."));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Muskatnuss"));

        // Option 1 prepares a page for printing instead of starting an activity.
        share(a, 1);
        // The job starts once the page to print has loaded; no page loads by itself here.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").isEmpty());
        // printView is a private field of the fragment, read by reflection to reach the WebView
        // the print page is loaded into.
        Field printView = RecipeDetailFragment.class.getDeclaredField("printView");
        printView.setAccessible(true);
        // On a phone the detail activity holds a single fragment, the RecipeDetailFragment.
        WebView page = (WebView) printView.get(a.getSupportFragmentManager().getFragments().get(0));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Muskatnuss"));
        // Calling onPageFinished by hand stands for the page finishing loading, which is when the
        // print job starts.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        // No print service runs under Robolectric: the PrintManager reports the job it was handed.
        assertTrue(ShadowLog.getLogsForTag("PrintManager").size() > 0);
    }

    @Test
    public void shoppingListGetsEveryIngredientScaled() {
        // AsyncTask work then runs on the calling thread at once, while results posted to the main
        // looper still wait for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RecipeDetailActivity a = detail(1);
        pickAmount(a, 7);
        // Called directly rather than through menu(), which would idle the looper; the loop below
        // runs one task at a time and stops as soon as the Snackbar's text view exists.
        a.bottomBar.getMenu().performIdentifierAction(R.id.recipedetail_menu_addto_shoplist, 0);
        // The Snackbar is shown by the next tasks and hides itself later
        TextView snack = null;
        // Runs at most ten tasks; if none of them shows the Snackbar, snack stays null and the
        // following assertion throws.
        for (int i = 0; snack == null && i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            snack = a.findViewById(com.google.android.material.R.id.snackbar_text);
        }
        assertEquals(a.getString(R.string.recipe_added_to_shoplist), snack.getText().toString());
        // The shopping list lives in its own database, "local_database", opened read-write with
        // flag 0.
        Cursor list = SQLiteDatabase.openDatabase(a.getDatabasePath("local_database").getPath(), null, 0)
                .rawQuery("SELECT name, amount, unitName, state FROM ShoppingItem ORDER BY id", null);
        List<String> rows = new ArrayList<>();
        while (list.moveToNext()) {
            rows.add(list.getString(0) + " " + list.getInt(1) + " " + list.getString(2) + " " + list.getInt(3));
        }
        // Every ingredient of recipe 1 arrives scaled to 8 persons, in table order, each with
        // state 0.
        assertEquals("[Kartoffeln 1200 g 0, Zwiebel 2 Stk 0, Gemüsebrühe 2 l 0, Rahm 2 dl 0, Muskatnuss 2 Prise 0]",
                rows.toString());
    }

    @Test
    public void favouriteButtonTogglesTheFlag() {
        RecipeDetailActivity a = detail(4);
        // The button's activated state mirrors the stored favourite flag, and each click flips
        // both.
        assertFalse(a.fab.isActivated());
        a.fab.performClick();
        assertTrue(a.fab.isActivated());
        assertTrue(RecipeRepository.getRecipe(4).isFavorite());
        a.fab.performClick();
        assertFalse(a.fab.isActivated());
        assertFalse(RecipeRepository.getRecipe(4).isFavorite());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletFooterTogglesTheFavourite() {
        RecipeActivity a = tablet(0, 0);
        View favourite = a.findViewById(R.id.footer_favorite);
        // Recipe 1 starts as a favourite, so the footer button opens activated.
        assertTrue(favourite.isActivated());
        favourite.performClick();
        assertFalse(favourite.isActivated());
        assertFalse(RecipeRepository.getRecipe(1).isFavorite());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletFooterButtonsOpenTheRecipeDialogs() {
        RecipeActivity a = tablet(0, 0);
        View footer = a.findViewById(R.id.recipe_detail_footerbar);
        // Each pair is a footer button label and the title its dialog must show.
        int[][] buttons = {{R.string.recipedetail_menu_amount, R.string.amount_change_title},
                {R.string.recipedetail_menu_textsize, R.string.font_change_title},
                {R.string.recipedetail_menu_note, R.string.user_note_title}};
        ArrayList<View> found = new ArrayList<>();
        for (int[] button : buttons) {
            // findViewsWithText appends to found, which grows across iterations, so the newest
            // match is its last element.
            footer.findViewsWithText(found, a.getString(button[0]), View.FIND_VIEWS_WITH_TEXT);
            found.get(found.size() - 1).performClick();
            idle();
            assertEquals(a.getString(button[1]), dialogTitle());
            // Dismissing the dialog keeps it from staying open under the next button's dialog.
            dialog().dismiss();
        }
        footer.findViewsWithText(found, a.getString(R.string.recipedetail_menu_share), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
    }

    @Test
    public void selectionOffersAnnotateWhoseNewAnnotationHighlightsExactlyItWebSearchAndWikipedia() {
        RecipeDetailActivity a = detail(1);
        // Characters 14 to 24 of recipe 1's preparation text are "Kartoffeln", ten characters
        // long.
        Menu menu = select(a, 14, 24).getMenu();
        assertEquals(3, menu.size());
        assertEquals(a.getString(R.string.menu_annotate), menu.getItem(0).getTitle());
        assertEquals(a.getString(R.string.menu_websearch), menu.getItem(1).getTitle());
        assertEquals(a.getString(R.string.menu_wikipedia), menu.getItem(2).getTitle());

        // The annotate item starts AnnotationActivity; the test builds that screen from the same
        // intent, saves a text and returns RESULT_OK, and the detail screen then reloads its
        // highlights.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        AnnotationActivity note = Robolectric.buildActivity(AnnotationActivity.class, open).setup().get();
        ((EditText) note.findViewById(R.id.annotation_textview)).setText("Festkochend");
        shadowOf(note).clickMenuItem(R.id.annotation_menu_save);
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
        Spanned text = (Spanned) preparation(a).getText();
        BackgroundColorSpan[] marks = spans(a, BackgroundColorSpan.class);
        // The two stored annotations plus the new one give three spans; the new one is third in
        // both the spans and the repository list.
        assertEquals(3, marks.length);
        assertEquals(14, text.getSpanStart(marks[2]));
        assertEquals(24, text.getSpanEnd(marks[2]));
        assertEquals("Kartoffeln", text.subSequence(14, 24).toString());
        assertEquals("Festkochend", RecipeRepository.getAnnotations(1).get(2).getText());

        // Each item is tried on a fresh selection and mode.
        menu = select(a, 14, 24).getMenu();
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Kartoffeln", search.getStringExtra(SearchManager.QUERY));

        menu = select(a, 14, 24).getMenu();
        menu.performIdentifierAction(menu.getItem(2).getItemId(), 0);
        Intent wiki = shadowOf(a).getNextStartedActivity();
        assertEquals("Kartoffeln", wiki.getStringExtra("wikiSearchString"));
        WikipediaActivity page = Robolectric.buildActivity(WikipediaActivity.class, wiki).setup().get();
        // The Wikipedia screen loads the search URL built from the selected word.
        assertEquals("https://de.wikipedia.org/w/index.php?search=Kartoffeln",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aBackwardsSelectionAnnotatesAndSearchesTheSelectedText() {
        RecipeDetailActivity a = detail(1);
        // a selection's start handle dragged back past its end
        select(a, 24, 30).finish();
        // With start 24 and end 14, the annotation gets location 14 and length 10, i.e. the
        // smaller end and the distance between the ends.
        Menu menu = select(a, 24, 14).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // The annotation travels to AnnotationActivity as the SyncRecord parcelable
        // "annotationExtra".
        SyncRecord annotation = shadowOf(a).getNextStartedActivity().getParcelableExtra("annotationExtra");
        assertEquals(14, annotation.getRangeLocation());
        assertEquals(10, annotation.getRangeLength());

        menu = select(a, 24, 14).getMenu();
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        assertEquals("Kartoffeln", shadowOf(a).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
        menu = select(a, 24, 14).getMenu();
        menu.performIdentifierAction(menu.getItem(2).getItemId(), 0);
        assertEquals("Kartoffeln", shadowOf(a).getNextStartedActivity().getStringExtra("wikiSearchString"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSelectionOffersAnnotate() {
        RecipeActivity a = tablet(0, 0);
        Menu menu = select(a, 14, 24).getMenu();
        assertEquals(a.getString(R.string.menu_annotate), menu.getItem(0).getTitle());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(AnnotationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAHighlightOpensItsAnnotationAndTheReturnReloads() {
        RecipeDetailActivity a = detail(1);
        // Calling onClick of the first ClickableSpan stands for a tap on the first highlight,
        // which opens annotation 1.
        spans(a, ClickableSpan.class)[0].onClick(preparation(a));
        Intent open = shadowOf(a).getNextStartedActivity();
        SyncRecord annotation = open.getParcelableExtra("annotationExtra");
        assertEquals(1, annotation.getId());
        assertEquals("Am Vortag alles bereitlegen.", annotation.getText());

        // Deleting in the repository before returning shows that RESULT_OK makes the screen reread
        // the annotations: one highlight is left.
        RecipeRepository.deleteAnnotation(1);
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(1, spans(a, BackgroundColorSpan.class).length);
    }

    private static AnnotationActivity annotation(SyncRecord record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnotationActivity.class);
        return Robolectric.buildActivity(AnnotationActivity.class, intent.putExtra("annotationExtra", record)).setup().get();
    }

    @Test
    public void annotationScreenUpdatesOrDeletesAfterConfirmation() {
        SyncRecord first = RecipeRepository.getAnnotations(1).get(0);
        AnnotationActivity a = annotation(first);
        EditText text = a.findViewById(R.id.annotation_textview);
        assertEquals("Am Vortag alles bereitlegen.", text.getText().toString());
        text.setText("Kartoffeln vorbestellen.");
        // Saving updates the annotation in place and finishes the screen; the count stays at two.
        shadowOf(a).clickMenuItem(R.id.annotation_menu_save);
        assertTrue(a.isFinishing());
        assertEquals("Kartoffeln vorbestellen.", RecipeRepository.getAnnotations(1).get(0).getText());
        assertEquals(2, RecipeRepository.getAnnotations(1).size());

        AnnotationActivity b = annotation(RecipeRepository.getAnnotations(1).get(1));
        shadowOf(b).clickMenuItem(R.id.annotation_menu_del);
        // The delete asks for confirmation: negative keeps both the screen and the annotation,
        // positive deletes it and finishes.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(b.isFinishing());
        assertEquals(2, RecipeRepository.getAnnotations(1).size());
        shadowOf(b).clickMenuItem(R.id.annotation_menu_del);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(b.isFinishing());
        assertEquals(1, RecipeRepository.getAnnotations(1).size());
    }

    // Rules the jobs rest on

    @Test
    public void lockedRecipeOpensOnlyInTheFullVersion() throws Exception {
        RecipeActivity top = Robolectric.buildActivity(RecipeActivity.class).setup().get();
        RecipeActivity soups = chapter(click(top, list(top, R.id.list_fragment0), 0));
        ListView rows = list(soups, R.id.list_fragment0);
        // Row 0 shows no lock, row 1 does.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.item_lock).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.item_lock).getVisibility());
        // A click on the locked row starts nothing and opens the free-version dialog instead.
        assertNull(click(soups, rows, 1));
        assertEquals(soups.getString(R.string.freeversion_restriction_title),
                dialogTitle());

        // Once the config's mode is "full", the same row opens recipe 2.
        AppConfig.getInstance(soups).setConfig(new JSONObject().put("mode", "full"));
        assertEquals(2, click(soups, rows, 1).getIntExtra("recipeID", -1));
    }

    @Test
    public void amountInUnitsScalesByHalves() {
        RecipeDetailActivity a = detail(5);
        // Recipe 5's amount is in units; index 499 is expected to give 250.0 g, with Rahm at "
        // 1.5 dl", a half step the scaling keeps.
        pickAmount(a, 499);
        String table = table(a);
        assertTrue(table.contains("250.0 g"));
        assertTrue(table.contains("dunkle Schokolade</td><td class=\"amount\" >100 g"));
        assertTrue(table.contains("Rahm</td><td class=\"amount\" >  1.5 dl"));
    }

    @Test
    public void mailLimitIsFiveAWeek() {
        RecipeDetailActivity a = detail(1);
        // Five shares, each answered with RESULT_OK from the chooser, use up the week's limit.
        for (int i = 0; i < 5; i++) {
            share(a, 0);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        }
        share(a, 0);
        // The sixth share starts nothing and shows the limit dialog.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.recipe_share_mail_limit_reached_title),
                dialogTitle());

        SharedPreferences preferences = a.getPreferences(Context.MODE_PRIVATE);
        // Eight days is 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, more than a week, so the counter
        // counts as reset and the next share is allowed.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        // commit() writes synchronously, so the share below already reads the new reset time.
        preferences.edit().putLong("lastMailSendReset", eightDaysAgo).commit();
        share(a, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }
}
