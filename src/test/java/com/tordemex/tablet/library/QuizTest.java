/*
 * Exercises the quiz screen end to end under Robolectric. QuizActivity is started with an explicit
 * intent, category rows are clicked in a RecyclerView laid out by hand, and results are read from
 * views, toasts, dialogs and the quiz tables reached through VideoDatabaseHelper. Tests seed or
 * change ZQUIZCARD and related rows with SQL before clicking, so choices, statistic, reset and
 * image counts are checked against known numbers. Every click idles the main looper so posted UI
 * work has run before anything is asserted.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.QuizActivity;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.VideoDatabaseHelper;
import com.tordemex.tablet.library.data.model2.DeviceInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The quiz's jobs through QuizActivity, started as the home screen's quiz tile starts it. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Qualifiers for a landscape screen at least 600 dp wide, used by the tests that need the
     * tablet layout.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp-land";
    private QuizActivity quiz;

    @Before
    public void start() throws Exception {
        AndroidHost.startProcess();
        quiz = Robolectric.buildActivity(QuizActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)).setup().get();
    }

    private View row(int position) {
        RecyclerView list = quiz.findViewById(R.id.quiz_categories);
        // The RecyclerView binds holders only during layout; 3000 px of height leaves room for all
        // nine category rows, so findViewHolderForAdapterPosition finds any of them in grid or
        // list form.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(View view) {
        view.performClick();
        // Idling runs what the click posted, such as showing the next card, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        click(quiz.findViewById(id));
    }

    private String text(int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    private int icon(View view) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The first image's name in a shown gallery (its asset loaded), null when the gallery is hidden. */
    private String image(int id) {
        Gallery gallery = quiz.findViewById(id);
        // A hidden gallery gives null without touching its adapter.
        if (gallery.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Building item 0's view must load a drawable, so the named asset exists; the adapter's
        // items are image names.
        assertNotNull(((ImageView) gallery.getAdapter().getView(0, null, gallery)).getDrawable());
        return (String) gallery.getAdapter().getItem(0);
    }

    private static long db(String sql, String... args) {
        // Reads one number from the first row of the query; DatabaseUtils.longForQuery throws when
        // the query returns no row.
        return DatabaseUtils.longForQuery(VideoDatabaseHelper.openDatabase(), sql, args);
    }

    private void reset(int button) {
        // Reset comes from the options menu and asks in an AlertDialog, which the given button
        // answers.
        shadowOf(quiz).clickMenuItem(R.id.quiz_menu_reset);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void categoriesAreAnImageGridThenAListWithTheChosenRow() {
        String[] names = {"ALLE FRAGEN", "BETRIEBSORGANISATION", "ANGEBOT", "ERNÄHRUNG", "KOCHTECHNIK",
                "LEBENSMITTEL", "NOCH NICHT GEWUSST", "MERKZETTEL", "STATISTIK"};
        GridLayoutManager layout = (GridLayoutManager) ((RecyclerView) quiz.findViewById(R.id.quiz_categories))
                .getLayoutManager();
        // Before a choice the categories form a three-column image grid.
        assertEquals(3, layout.getSpanCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(i).findViewById(R.id.quiz_cat_name)).getText().toString());
        }
        assertEquals(R.drawable.quiz_5, icon(row(5).findViewById(R.id.quiz_cat_image)));

        // Choosing Lebensmittel at position 5 turns the grid into a single-column list without
        // images, marks the chosen row with the primary colour, leaves the others black and names
        // the category in the question subtitle.
        click(row(5));
        assertEquals(1, layout.getSpanCount());
        assertNull(row(5).findViewById(R.id.quiz_cat_image));
        assertEquals(quiz.getColor(R.color.colorPrimary), ((ColorDrawable) row(5).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) row(4)).getCurrentTextColor());
        assertEquals("Kategorie: Lebensmittel", text(R.id.question_subtitle));
    }

    @Test
    public void cardsShowQuestionAnswerAndImagesAndSaveTheKnownFlag() {
        click(row(5));
        // The category has two cards in no fixed order, so each pass tells the carrot card from
        // the other by its question text.
        for (int n = 1; n <= 2; n++) {
            assertEquals("Frage " + n + " von 2", text(R.id.question_title));
            assertEquals("Kategorie: Lebensmittel", text(R.id.question_subtitle));
            boolean carrot = text(R.id.question_text).equals("Welches Gemüse zeigt das Bild?");
            assertEquals(carrot ? "Hinweis: 40" : "Hinweis: 42", text(R.id.question_hint));
            // Only the carrot card has images; the other card's galleries stay hidden, so image
            // returns null for it.
            assertEquals(carrot ? "quiz_karotte" : null, image(R.id.question_images));
            click(R.id.question_getAnswer);
            assertEquals(View.VISIBLE, quiz.findViewById(R.id.answerinclude).getVisibility());
            assertEquals(carrot ? "Eine Karotte." : "Aus Dinkelkörnern.", text(R.id.answer_text));
            assertEquals(carrot ? "quiz_karotte_schnitt" : null, image(R.id.answer_images));
            // The carrot card is marked known and the other not known, which the ZKNOWN checks
            // below read back as Z_PK 3 and 4.
            click(carrot ? R.id.question_known : R.id.question_notknown);
        }
        // After the last card a toast says all are done and the statistic is shown.
        assertEquals(quiz.getString(R.string.all_questions_done), ShadowToast.getTextOfLatestToast());
        assertNotNull(quiz.findViewById(R.id.quiz_stat_all_bar));
        assertEquals(1, db("SELECT ZKNOWN FROM ZQUIZCARD WHERE Z_PK = 3"));
        assertEquals(0, db("SELECT ZKNOWN FROM ZQUIZCARD WHERE Z_PK = 4"));
    }

    @Test
    public void bookmarkOnEitherCardTogglesAndBothIconsFollow() {
        // Position 1, Betriebsorganisation, shows its single card, Z_PK 1.
        click(row(1));
        View question = quiz.findViewById(R.id.question_favorite);
        View answer = quiz.findViewById(R.id.answer_favorite);
        // Bookmarking on the question side sets both sides' icons and ZFAVORITE.
        click(question);
        assertEquals(R.drawable.cardbookmarkselected, icon(question));
        assertEquals(R.drawable.cardbookmarkselected, icon(answer));
        assertEquals(1, db("SELECT ZFAVORITE FROM ZQUIZCARD WHERE Z_PK = 1"));

        click(R.id.question_getAnswer);
        // Toggling again from the answer side clears both icons and the stored flag.
        click(answer);
        assertEquals(R.drawable.cardbookmark, icon(question));
        assertEquals(R.drawable.cardbookmark, icon(answer));
        assertEquals(0, db("SELECT ZFAVORITE FROM ZQUIZCARD WHERE Z_PK = 1"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void statisticShowsTheKnownShareOfEachCategoryAndOverallAndNoneKnownGivesTheToast() {
        // Card 5 becomes known and two unknown cards join category 3, which changes the shares
        // shown.
        VideoDatabaseHelper.openDatabase().execSQL("UPDATE ZQUIZCARD SET ZKNOWN = 1 WHERE Z_PK = 5");
        VideoDatabaseHelper.openDatabase().execSQL(
                "INSERT INTO ZQUIZCARD (ZCATEGORY, ZKNOWN, ZFAVORITE, ZLOCK) VALUES (3, 0, 0, 0), (3, 0, 0, 0)");
        click(row(8));
        // Shares are shown to one decimal and the bar holds tenths of a percent: 50.0% gives 500
        // and 28.6% gives 286.
        assertEquals("50.0%", text(R.id.quiz_stat_food_percent));
        assertEquals(500, ((ProgressBar) quiz.findViewById(R.id.quiz_stat_food_bar)).getProgress());
        // A category may show an empty text rather than a percent.
        assertEquals("", text(R.id.quiz_stat_operating_percent));
        assertEquals("33.3%", text(R.id.quiz_stat_nutrition_percent));
        assertEquals("28.6%", text(R.id.quiz_stat_all_percent));
        assertEquals(286, ((ProgressBar) quiz.findViewById(R.id.quiz_stat_all_bar)).getProgress());

        // With no card known the statistic is not shown; a toast says so instead.
        VideoDatabaseHelper.openDatabase().execSQL("UPDATE ZQUIZCARD SET ZKNOWN = 0");
        click(row(8));
        assertEquals(quiz.getString(R.string.no_question_known), ShadowToast.getTextOfLatestToast());
        assertNull(quiz.findViewById(R.id.quiz_stat_all_bar));
    }

    @Test
    public void resetAsksAndYesMarksEveryCardNotKnownAndShowsTheCategoriesAgain() {
        click(row(8));
        // Answering no leaves the one known card and the statistic in place.
        reset(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, db("SELECT SUM(ZKNOWN) FROM ZQUIZCARD"));
        assertNotNull(quiz.findViewById(R.id.quiz_stat_all_bar));

        // Yes clears ZKNOWN on every card and puts the categories back in place of the statistic.
        reset(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db("SELECT SUM(ZKNOWN) FROM ZQUIZCARD"));
        assertNull(quiz.findViewById(R.id.quiz_stat_all_bar));
        assertEquals("STATISTIK", ((TextView) row(8).findViewById(R.id.quiz_cat_name)).getText().toString());
        // A second yes, now from the categories, must also complete.
        reset(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void resetBesideTheCategoriesRemovesTheStatisticAndCanRunAgain() {
        click(row(8));
        // On the tablet layout a yes removes the statistic, and a second reset still runs and
        // leaves every card not known.
        reset(DialogInterface.BUTTON_POSITIVE);
        assertNull(quiz.findViewById(R.id.quiz_stat_all_bar));
        reset(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db("SELECT SUM(ZKNOWN) FROM ZQUIZCARD"));
    }

    @Test
    public void notYetKnownWithEveryCardKnownSaysSoAndShowsNoCard() {
        VideoDatabaseHelper.openDatabase().execSQL("UPDATE ZQUIZCARD SET ZKNOWN = 1");
        // With every card known, the not-yet-known choice gives the done toast and shows no card.
        click(row(6));
        assertEquals(quiz.getString(R.string.all_questions_done), ShadowToast.getTextOfLatestToast());
        assertNull(quiz.findViewById(R.id.question_text));
    }

    /** Answers each card of a choice as not known and returns the cards' ids. */
    private Set<Long> cards(int position) {
        // Choosing the row shows its first card; the loop answers each as not known until the card
        // view is gone.
        click(row(position));
        Set<Long> ids = new TreeSet<>();
        while (quiz.findViewById(R.id.question_text) != null) {
            // The id is that of the first ZQUIZCARD row whose question text matches the shown one.
            ids.add(db("SELECT Z_PK FROM ZQUIZCARD WHERE ZQUESTIONTEXT = ?", text(R.id.question_text)));
            click(R.id.question_getAnswer);
            // Marking not known writes ZKNOWN = 0, so cards answered here count as unknown in
            // later calls.
            click(R.id.question_notknown);
        }
        return ids;
    }

    @Test
    @Config(qualifiers = TABLET)
    public void eachChoiceSelectsItsCardsWithoutTheLockedOne() {
        // Merkzettel (7) takes the bookmarked card, Betriebsorganisation (1) its one card, noch
        // nicht gewusst (6) the unknown ones and alle Fragen (0) every card but the locked one;
        // card 4 is in the last set but not the third, so it starts known.
        assertEquals(new TreeSet<>(Arrays.asList(3L)), cards(7));
        assertEquals(new TreeSet<>(Arrays.asList(1L)), cards(1));
        assertEquals(new TreeSet<>(Arrays.asList(1L, 3L, 5L)), cards(6));
        assertEquals(new TreeSet<>(Arrays.asList(1L, 3L, 4L, 5L)), cards(0));

        // With no bookmarks left, Merkzettel gives a toast and shows no card.
        VideoDatabaseHelper.openDatabase().execSQL("UPDATE ZQUIZCARD SET ZFAVORITE = 0");
        click(row(7));
        assertEquals(quiz.getString(R.string.question_noleaflets), ShadowToast.getTextOfLatestToast());
        assertNull(quiz.findViewById(R.id.question_text));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aCategoryTakesOnlyItsOwnCardsAndCountsEachOfTheirImagesOnce() {
        // The new category's cards refer to it by ZIDENTIFIER 11, not by its Z_PK 6.
        VideoDatabaseHelper.openDatabase().execSQL("INSERT INTO ZQUIZCATEGORY (Z_PK, ZIDENTIFIER, ZNAME, ZPOSITION) VALUES (6, 11, 'Service', 6)");
        VideoDatabaseHelper.openDatabase().execSQL("INSERT INTO ZQUIZCARD (Z_PK, ZCATEGORY, ZQUESTIONTEXT, ZANSWERTEXT, ZHINT, ZKNOWN, ZFAVORITE, ZLOCK) "
                + "VALUES (6, 11, 'Wie wird das Gemüse geschnitten?', 'In feine Streifen.', 60, 0, 0, 0)");
        // Image 5 repeats the name of image 3 yet is a row of its own.
        VideoDatabaseHelper.openDatabase().execSQL("INSERT INTO ZQUIZIMAGE (Z_PK, ZIMAGENAME) VALUES "
                + "(3, 'quiz_karotte'), (4, 'quiz_karotte_schnitt'), (5, 'quiz_karotte')");
        // Card 6 gets two question images and three answer images through the link tables; joining
        // both tables at once would give 2 × 3 = 6 rows for the card.
        VideoDatabaseHelper.openDatabase().execSQL("INSERT INTO Z_10QUESTIONIMAGES (Z_10QUESTIONCARDS, Z_12QUESTIONIMAGES) VALUES (6, 1), (6, 2)");
        VideoDatabaseHelper.openDatabase().execSQL("INSERT INTO Z_10ANSWERIMAGES (Z_10ANSWERCARDS, Z_12ANSWERIMAGES) VALUES (6, 3), (6, 4), (6, 5)");
        // The new card must not appear under position 1, whose only card stays 1.
        assertEquals(new TreeSet<>(Arrays.asList(1L)), cards(1));

        // Querying category 11 directly must give the one card with counts 2 and 3 rather than 6,
        // so each image link is counted once.
        List<DeviceInfo> service = RecipeRepository.getQuizQuestions(11, null, null, 0);
        assertEquals(1, service.size());
        assertEquals(2, service.get(0).getQuestionImageCount());
        assertEquals(3, service.get(0).getAnswerImageCount());
    }
}
