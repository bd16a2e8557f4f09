/*
 * Drives the meat-part screens through Robolectric. Each test builds MeatPartActivity and clicks a
 * meat type's frame on the overview. On a phone it then reads the activity that click starts;
 * under tablet qualifiers it works the poster buttons and detail lists inside the same activity.
 * Helpers lay lists out by hand so their rows exist before clicking, idle the main looper so
 * posted work runs, and sample the marker's move animation to read where it stops. Several tests
 * recreate the activity to check which selection, marker and list state come back, and one
 * compares Robolectric's open close guards before and after swiping the gallery.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.MeatPartActivity;
import com.tordemex.tablet.library.activities.MeatPartPhoneDetailActivity;
import com.tordemex.tablet.library.fragments.MeatPartDetailFragment.MeatType;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

/** Meat parts: the overview and its lock rule, the tablet poster detail, the phone detail. */
@RunWith(RobolectricTestRunner.class)
public class MeatPartTest {
    /**
     * Built fresh before each test; after controller.recreate() its get() returns the new activity
     * instance, so helpers always act on the current one.
     */
    private ActivityController<MeatPartActivity> controller;

    @Before
    public void start() throws Exception {
        AndroidHost.startProcess();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // for findViewById.
        controller = Robolectric.buildActivity(MeatPartActivity.class).setup();
    }

    /** Clicks the type's frame (the parent of its lock mark; cow is the veal's row neighbour). */
    private Intent clickType(int lockId, boolean cow) {
        // The lock mark's parent is the clickable frame; for cow the frame's own parent row is
        // taken and its first child clicked, the tile that sits before veal.
        View frame = (View) controller.get().findViewById(lockId).getParent();
        (cow ? ((ViewGroup) frame.getParent()).getChildAt(0) : frame).performClick();
        // Click handlers may post their work; idling the main looper runs it before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started no activity, as with a locked type.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private static AbsListView layout(AbsListView list, int height) {
        // A list creates its row views only during layout, so it is measured and laid out at an
        // exact 600 px width and the given height; a short height shows few rows, which is how the
        // tablet test reads the scroll position.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, height);
        return list;
    }

    /** Lays the list out and clicks its row at the flat position. */
    private static void clickRow(AbsListView list, int position) {
        // getChildAt takes the position as a child index, so this hits the intended row while the
        // list's first visible row is position 0; the item id comes from the adapter, as a real
        // click would pass it.
        layout(list, 1000).performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickRow(int listId, int position) {
        clickRow((AbsListView) controller.get().findViewById(listId), position);
    }

    /** The marker's x in dp at the end of its move. */
    private float markerX() {
        Animation move = controller.get().findViewById(R.id.meatpart_selected_button).getAnimation();
        // An animation must be initialized before it gives transformations; the sizes are zero
        // because only the translation is read.
        move.initialize(0, 0, 0, 0);
        Transformation t = new Transformation();
        long now = SystemClock.uptimeMillis();
        // The first sample fixes the start time at now; the one a second later is read as the
        // state the move ends in.
        move.getTransformation(now, t);
        move.getTransformation(now + 1000, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // The translation is in pixels, so dividing by the density gives dp; the tests expect 156
        // - 20 = 136 dp within 1.
        return values[Matrix.MTRANS_X] / controller.get().getResources().getDisplayMetrics().density;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void cowOpensThePhoneDetail() {
        Intent intent = clickType(R.id.meatpart_overview_veal_container, true);
        assertEquals(MeatPartPhoneDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MeatType.COW, intent.getSerializableExtra("meattype"));
        assertEquals(R.drawable.rind_poster, intent.getIntExtra("imageRes", 0));
    }

    @Test
    public void liteVersionLocksVealLambAndPig() {
        for (int lock : new int[] {R.id.meatpart_overview_veal_container, R.id.meatpart_overview_lamb_container,
                R.id.meatpart_overview_pig_container}) {
            // Each locked type shows its lock mark, starts no activity on click and opens a dialog
            // instead.
            assertEquals(View.VISIBLE, controller.get().findViewById(lock).getVisibility());
            assertNull(clickType(lock, false));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Dismissing it means the next pass's isShowing check only passes if that pass's click
            // opened a dialog of its own.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void tabletPosterButtonsAndDrillDownLists() {
        // With tablet qualifiers the cow detail is shown in this activity; no poster button has
        // been pressed yet, so the marker is hidden, and the cow poster has no L button.
        clickType(R.id.meatpart_overview_veal_container, true);
        View marker = controller.get().findViewById(R.id.meatpart_selected_button);
        assertEquals(View.INVISIBLE, marker.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.meatpart_button_l).getVisibility());
        // Pressing B shows the marker and moves it to 136 dp.
        controller.get().findViewById(R.id.meatpart_button_b).performClick();
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertEquals(156 - 20, markerX(), 1);
        AbsListView main = controller.get().findViewById(R.id.meatpart_detail_mainlist);
        // With only 30 px of height the list reports its scroll position, which pressing B has set
        // to 2.
        assertEquals(2, layout(main, 30).getFirstVisiblePosition());
        // Row 1 fills the gallery with the part's name in several languages, German at text_1 and
        // Italian at text_4.
        clickRow(main, 1);
        ViewPager gallery = controller.get().findViewById(R.id.meatpart_detail_gallery);
        assertEquals("Rindshals", text(gallery, R.id.meatpart_gallery_text_1));
        assertEquals("Collo di manzo", text(gallery, R.id.meatpart_gallery_text_4));
        // Drilling down through the first and second lists leaves a gallery of three pages.
        clickRow(R.id.meatpart_detail_firstlist, 0);
        clickRow(R.id.meatpart_detail_secondlist, 0);
        assertEquals(3, gallery.getAdapter().getCount());
    }

    @Test
    public void phoneDetailListsThePartsAndOpensEachLevel() {
        Intent intent = clickType(R.id.meatpart_overview_veal_container, true);
        MeatPartPhoneDetailActivity type = Robolectric.buildActivity(MeatPartPhoneDetailActivity.class, intent)
                .setup().get();
        ImageView poster = type.findViewById(R.id.meatpart_gallery_image);
        // The drawable passed as imageRes in the intent is the poster the phone detail shows.
        assertEquals(R.drawable.rind_poster, shadowOf(poster.getDrawable()).getCreatedFromResId());
        AbsListView groups = layout(type.findViewById(R.id.meatpart_detail_explistview), 1000);
        // Flat positions count the group separators: position 2 is the separator for group B, so
        // position 3 is the first part under it.
        assertEquals("B Hinterviertel", text(groups.getChildAt(2), R.id.search_list_seperator_text));
        clickRow(groups, 3);
        intent = shadowOf(type).getNextStartedActivity();
        // That part opens the next level as another phone detail carrying its meatid, 9 here.
        assertEquals(9, intent.getLongExtra("meatid", -1));
        MeatPartPhoneDetailActivity part = Robolectric.buildActivity(MeatPartPhoneDetailActivity.class, intent)
                .setup().get();
        // Texts are looked up from the decor view so the whole window is searched.
        assertEquals("Huft", text(part.getWindow().getDecorView(), R.id.meatpart_gallery_text_1));
        assertEquals("Scamone", text(part.getWindow().getDecorView(), R.id.meatpart_gallery_text_4));
        clickRow((AbsListView) part.findViewById(R.id.meatpart_detail_listview), 0);
        // The first row of that level opens the level below, meatid 11.
        assertEquals(11, shadowOf(part).getNextStartedActivity().getLongExtra("meatid", -1));
    }

    /** The close guards (a cursor window has one) still open. */
    private static Set<Object> openGuards() throws Exception {
        // ShadowCloseGuard keeps each guard that was opened but not yet closed in a static set;
        // reflection reads that field.
        Field field = ShadowCloseGuard.class.getDeclaredField("openCloseGuards");
        field.setAccessible(true);
        Set<?> open = (Set<?>) field.get(null);
        // The copy is taken while holding the set's monitor so adds or removes from other threads
        // can't change it mid-iteration.
        synchronized (open) {
            return new HashSet<>(open);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void swipingThroughTheGalleryLeavesNoCursorOpen() throws Exception {
        clickType(R.id.meatpart_overview_veal_container, true);
        clickRow(R.id.meatpart_detail_mainlist, 1);
        clickRow(R.id.meatpart_detail_firstlist, 0);
        clickRow(R.id.meatpart_detail_secondlist, 0);
        ViewPager gallery = controller.get().findViewById(R.id.meatpart_detail_gallery);
        // Guards still open after the drill-down are the baseline; only those opened by the
        // swiping count.
        Set<Object> before = openGuards();
        for (int i = 0; i < 3; i++) {
            // With the pager's default of one page kept on each side, jumping between the first
            // and last of three pages drops and rebuilds pages, which is where a page's cursor
            // could be left open.
            gallery.setCurrentItem(0, false);
            gallery.setCurrentItem(2, false);
        }
        Set<Object> opened = openGuards();
        opened.removeAll(before);
        // Any guard opened by the swiping and still open fails the test.
        assertEquals(0, opened.size());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void recreationBeforeAPickShowsNoPartAndKeepsTheMarker() {
        clickType(R.id.meatpart_overview_veal_container, true);
        // Recreating before any poster button or part is chosen restores nothing: the marker stays
        // invisible and the gallery and first list stay at zero alpha.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.meatpart_selected_button).getVisibility());
        assertEquals(0, controller.get().findViewById(R.id.meatpart_detail_gallery).getAlpha(), 0);
        assertEquals(0, controller.get().findViewById(R.id.meatpart_detail_firstlist).getAlpha(), 0);

        controller.get().findViewById(R.id.meatpart_button_b).performClick();
        // After B the marker's visibility and 136 dp end point come back with the new activity,
        // while the gallery stays hidden since no part was chosen.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.meatpart_selected_button).getVisibility());
        assertEquals(156 - 20, markerX(), 1);
        assertEquals(0, controller.get().findViewById(R.id.meatpart_detail_gallery).getAlpha(), 0);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void chosenPartAndMarkerSurviveRecreation() {
        clickType(R.id.meatpart_overview_veal_container, true);
        // Main row 3 then first-list row 0 picks a part whose first list starts with Huftdeckel
        // and whose gallery has two pages; both must come back after recreation.
        clickRow(R.id.meatpart_detail_mainlist, 3);
        clickRow(R.id.meatpart_detail_firstlist, 0);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.meatpart_selected_button).getVisibility());
        assertEquals(156 - 20, markerX(), 1);
        AbsListView first = layout(controller.get().findViewById(R.id.meatpart_detail_firstlist), 1000);
        assertEquals("Huftdeckel", text(first.getChildAt(0), R.id.one_line_list_title));
        assertEquals(2, ((ViewPager) controller.get().findViewById(R.id.meatpart_detail_gallery)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void theSecondListKeepsItsShownOrHiddenStateOverRecreation() {
        clickType(R.id.meatpart_overview_veal_container, true);
        clickRow(R.id.meatpart_detail_mainlist, 1);
        clickRow(R.id.meatpart_detail_firstlist, 0);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Main row 1 then first-list row 0 showed the second list; after recreation it is fully
        // opaque and still lists Halsspitz first.
        AbsListView second = layout(controller.get().findViewById(R.id.meatpart_detail_secondlist), 1000);
        assertEquals(1, second.getAlpha(), 0);
        assertEquals("Halsspitz", text(second.getChildAt(0), R.id.one_line_list_title));

        // second belongs to the recreated activity; choosing main row 3 hides it by setting its
        // alpha to 0.
        clickRow(R.id.meatpart_detail_mainlist, 3);
        assertEquals(0, second.getAlpha(), 0);
        // The hidden state must survive another recreation, while the first list again starts with
        // Huftdeckel and the gallery holds one page for main row 3 alone.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, controller.get().findViewById(R.id.meatpart_detail_secondlist).getAlpha(), 0);
        AbsListView first = layout(controller.get().findViewById(R.id.meatpart_detail_firstlist), 1000);
        assertEquals("Huftdeckel", text(first.getChildAt(0), R.id.one_line_list_title));
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.meatpart_detail_gallery)).getAdapter().getCount());
    }
}
