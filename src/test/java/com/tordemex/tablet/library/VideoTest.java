/*
 * Tests the video and tutorial screens and the database changes they make on first start, using
 * Robolectric and a real ExoPlayer. setUp starts the app process and rewrites the stored stream
 * URLs before any activity opens. Each test starts an activity through start, which adds the
 * optional "category" extra. It then reads the list through list, which lays out the first child
 * of list_fragment0. drawnTexts records the text the list draws, and query and openDatabases check
 * the database file directly.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.TutorialActivity;
import com.tordemex.tablet.library.activities.VideoActivity;
import com.tordemex.tablet.library.data.VideoDatabaseHelper;
import com.tordemex.tablet.library.fragments.VideoListFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/** The video and tutorial lists, the player and the first start's insert. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Robolectric qualifiers for a large landscape screen; under them the player opens in
     * list_fragment1 beside the list, while on the default screen it replaces the list in
     * list_fragment0.
     */
    private static final String TABLET = "sw600dp-w1024dp-h768dp-land";

    @Before
    public void setUp() throws Exception {
        AndroidHost.startProcess();
        // ExoPlayer runs for real under Robolectric: its loader thread opens the stream's URL. The
        // HTTP data source fails at once on a file: URL, so nothing is fetched. No test plays the
        // tutorial rows, which the first start inserts later with their outside URLs.
        VideoDatabaseHelper.openDatabase().execSQL("UPDATE ZVIDEO SET ZFILENAME = replace(ZFILENAME, 'https://', 'file:///')");
    }

    @Test
    public void videosListInSectionsWithLocksAndPlayInPlaceOfTheList() {
        VideoActivity activity = start(VideoActivity.class, null).get();
        RecyclerView list = list(activity);
        assertEquals(Arrays.asList("Richtig abschmecken", "Einen Fond ansetzen", "Zwiebel würfeln", "Julienne schneiden",
                "Grundtechniken", "Schneidetechniken"), drawnTexts(list));
        // The row at position 2 has no lock shown, and the row at position 3 shows its lock.
        assertEquals(View.GONE, lock(list, 2).getVisibility());
        assertEquals(View.VISIBLE, lock(list, 3).getVisibility());

        // On the default screen a tap swaps the player in for the list; idling the main looper
        // runs the fragment change before the title and video_view are checked.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Richtig abschmecken", activity.getTitle().toString());
        assertNotNull(((ViewGroup) activity.findViewById(R.id.list_fragment0)).findViewById(R.id.video_view));

        // Back removes the player, restores the list title and the full list of four videos.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.title_videos), activity.getTitle().toString());
        assertNull(activity.findViewById(R.id.video_view));
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tutorialsListTheInsertedVideosOfTheirTile() {
        // Category extra 2 selects the tile whose title resource is title_tutorials_avantgarde.
        TutorialActivity activity = (TutorialActivity) start(TutorialActivity.class, 2).get();
        assertEquals(activity.getString(R.string.title_tutorials_avantgarde), activity.getTitle().toString());
        RecyclerView list = list(activity);
        List<String> texts = drawnTexts(list);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Melonenkugeln", texts.get(0));
        // drawnTexts puts the section headers after the rows, so the last drawn text is the one
        // header over these eight rows.
        assertEquals("Avantgarde / Molekular", texts.get(texts.size() - 1));
        assertEquals(View.GONE, lock(list, 0).getVisibility());
        assertEquals(View.VISIBLE, lock(list, 1).getVisibility());

        // Tapping the locked row at position 1 opens a dialog and starts no player.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.findViewById(R.id.video_view));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void playerBesideTheListKeepsItsStateAndIsReleasedOnStop() throws Exception {
        ActivityController<? extends VideoActivity> controller = start(VideoActivity.class, null);
        VideoActivity activity = controller.get();
        list(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Commits the fragment change queued by the tap at once, so video_view exists in the
        // right-hand pane before it is checked.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Zwiebel würfeln", activity.getTitle().toString());
        assertNotNull(((ViewGroup) activity.findViewById(R.id.list_fragment1)).findViewById(R.id.video_view));
        SimpleExoPlayer player = (SimpleExoPlayer) player(activity);
        assertEquals("file:///appserver.example/video/schneiden-zwiebel.m3u8",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Right after the tap the player is preparing and wants to play, so playback starts
        // without another action.
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());

        player.setPlayWhenReady(false);
        // Pausing at 5000 ms gives the later steps a state to check after the stop and after the
        // recreate.
        player.seekTo(5000);
        Thread playback = player.getPlaybackLooper().getThread();
        // Stopping the activity must release the player, which ends its playback thread; join
        // waits at most 5 s for that.
        controller.pause().stop();
        playback.join(5000);
        assertFalse(playback.isAlive());

        controller.start().resume();
        // After start and resume, the player in video_view is back at 5000 ms and still paused.
        assertEquals(5000, player(activity).getCurrentPosition());
        assertFalse(player(activity).getPlayWhenReady());
        // Recreating the activity goes through saved instance state, which must bring back the
        // selected video, its position and its paused state.
        controller.recreate();
        assertEquals("Zwiebel würfeln", controller.get().getTitle().toString());
        assertEquals(5000, player(controller.get()).getCurrentPosition());
        assertFalse(player(controller.get()).getPlayWhenReady());
    }

    @Test
    public void aListMadeByNewInstanceListsTheVideos() {
        VideoActivity activity = start(VideoActivity.class, null).get();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.list_fragment0, VideoListFragment.newInstance()).commitNow();
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void firstStartAddsTheThumbnailColumnAndTheTutorialsOfTheLanguage() throws Exception {
        assertEquals("0", query("SELECT COUNT(*) FROM pragma_table_info('ZVIDEO') WHERE name = 'ZTHUMBNAIL'"));
        // The difference from this snapshot counts only the handles that the start opened and left
        // open.
        List<SQLiteDatabase> before = openDatabases();
        start(VideoActivity.class, null);
        // The inserts close their handles: only the repository's one stays open.
        List<SQLiteDatabase> after = openDatabases();
        after.removeAll(before);
        assertEquals(1, after.size());
        assertEquals("1", query("SELECT COUNT(*) FROM pragma_table_info('ZVIDEO') WHERE name = 'ZTHUMBNAIL'"));
        // Categories 5, 6 and 7 are the added ones, with ZORDERID values 3, 4 and 5.
        assertEquals("5 3 Sous-vide,6 4 Bromatologie,7 5 Avantgarde / Molekular", query("SELECT group_concat("
                + "Z_PK || ' ' || ZORDERID || ' ' || ZCATEGORYNAME) FROM ZVIDEOCATEGORY WHERE Z_PK > 4"));
        // Videos per added category: 6, 10 and 8, so 24 inserted rows in all.
        assertEquals("5 6,6 10,7 8", query("SELECT group_concat(c) FROM (SELECT ZCATEGORY || ' ' || COUNT(*) AS c "
                + "FROM ZVIDEO WHERE ZCATEGORY > 4 GROUP BY ZCATEGORY)"));
    }

    @Test
    public void aNewHeaderStartsWhereTheCategoryChanges() {
        // Moving video 4 into category 3 makes row 3 differ from row 2, so it starts a new section
        // with its own header, Anrichten.
        VideoDatabaseHelper.openDatabase().execSQL("UPDATE ZVIDEO SET ZCATEGORY = 3 WHERE Z_PK = 4");
        RecyclerView list = list(start(VideoActivity.class, null).get());
        int header = list.getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height);
        for (int row = 0; row < 4; row++) {
            // getTopDecorationHeight is the space the decoration reserves above a row: a header's
            // height where the category changes, 0 for row 1, which shares row 0's category.
            assertEquals(row == 1 ? 0 : header, list.getLayoutManager().getTopDecorationHeight(list.getChildAt(row)));
        }
        assertEquals(Arrays.asList("Grundtechniken", "Schneidetechniken", "Anrichten"), drawnTexts(list).subList(4, 7));
    }

    @Test
    public void theTutorialsAreInsertedOnlyOnce() throws Exception {
        start(VideoActivity.class, null);
        // Starting the process again repeats the first-start check, which must find the tutorials
        // already there.
        AndroidHost.startProcess();
        assertEquals(6, list(start(TutorialActivity.class, 0).get()).getAdapter().getItemCount());
        // 7 categories and 28 videos, that is 4 original videos plus 24 inserted once; a second
        // insert would give 52.
        assertEquals("7 28", query("SELECT (SELECT COUNT(*) FROM ZVIDEOCATEGORY) || ' ' || COUNT(*) FROM ZVIDEO"));
    }

    /** The open handles on the app's database file. */
    @SuppressWarnings("unchecked")
    private static List<SQLiteDatabase> openDatabases() throws Exception {
        // getActiveDatabases is a hidden static method of SQLiteDatabase, reached through
        // reflection; the filter keeps only open handles on Pauli.sqlite.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        List<SQLiteDatabase> open = new ArrayList<>();
        for (SQLiteDatabase db : (List<SQLiteDatabase>) active.invoke(null)) {
            if (db.isOpen() && db.getPath().endsWith("Pauli.sqlite")) {
                open.add(db);
            }
        }
        return open;
    }

    private static String query(String sql) {
        // Returns the first column of the first result row as a string, such as "0" for a count.
        return DatabaseUtils.stringForQuery(VideoDatabaseHelper.openDatabase(), sql, null);
    }

    private static ActivityController<? extends VideoActivity> start(Class<? extends VideoActivity> type, Integer category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (category != null) {
            intent.putExtra("category", category);
        }
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its lists and fragments exist when this returns.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static RecyclerView list(Activity activity) {
        // Fixed 340×1000 px bounds make the list create its rows and section decorations before
        // they are inspected.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.list_fragment0)).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 340, 1000);
        return list;
    }

    /** The row titles, then the section headers, as the list draws them. */
    private static List<String> drawnTexts(RecyclerView list) {
        // The bitmap matches the list's layout size, and ShadowCanvas records each drawText call
        // in the order it is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(340, 1000, Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static View lock(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_lock);
    }

    private static Player player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
    }
}
