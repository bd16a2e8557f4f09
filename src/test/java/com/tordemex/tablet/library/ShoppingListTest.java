/*
 * Tests the shopping list against its real database, both through ShoplistViewModel and through
 * ShoppingListActivity under Robolectric. setUp starts the app process and makes AsyncTask and the
 * architecture task executor run work on the calling thread, so each write and each LiveData
 * update is done before the call returns; tearDown undoes the executor change. add writes items
 * through the view model, saved reads them back from the same observed LiveData, and row lays out
 * the activity's RecyclerView at a fixed size so that row views exist.
 */
package com.tordemex.tablet.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.recyclerview.widget.RecyclerView;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.activities.ShoppingListActivity;
import com.tordemex.tablet.library.data.model.ShoplistViewModel;
import com.tordemex.tablet.library.data.model.ShoppingItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The shopping list's jobs on the real Room database; Room's and AsyncTask's work runs at once. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {
    /**
     * Null at the start of each test, because JUnit makes a new instance for every test method;
     * model() creates it on first use.
     */
    private ShoplistViewModel model;

    @Before
    public void setUp() throws Exception {
        AndroidHost.startProcess();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            // Answering true lets LiveData's main-thread checks pass in observeForever and in
            // setValue when they are called from the test thread.
            public boolean isMainThread() {
                return true;
            }
        });
    }

    @After
    public void tearDown() {
        // Passing null restores the default executor, so later test classes don't keep the
        // synchronous one.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /** The test's own view model, made when a test first adds or reads: a list opened before it opens the database itself. */
    private ShoplistViewModel model() {
        if (model == null) {
            model = new ShoplistViewModel(RuntimeEnvironment.getApplication());
            // Room's LiveData only queries while it has an active observer; without this one,
            // getValue() in saved() would stay null.
            model.getAllItems().observeForever(items -> { });
        }
        return model;
    }

    private void add(String name, int amount, String unit, int state) {
        ShoppingItem item = new ShoppingItem();
        item.setName(name);
        item.setAmount(amount);
        item.setUnitName(unit);
        item.setState(state);
        model().insertOrUpdate(item);
    }

    /** The saved items as "name amount unit state". */
    private List<String> saved() {
        List<String> rows = new ArrayList<>();
        for (ShoppingItem item : model().getAllItems().getValue()) {
            rows.add(item.getName() + " " + item.getAmount() + " " + item.getUnitName() + " " + item.getState());
        }
        return rows;
    }

    private ShoppingListActivity open() {
        return Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
    }

    private View row(Activity list, int position) {
        RecyclerView view = list.findViewById(R.id.shoppinglist_recyclerview);
        // RecyclerView creates no children until it is measured and laid out, and
        // findViewHolderForAdapterPosition would then return null; 480×800 px is tall enough for
        // every row these tests use.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void openShowsOpenItemsBeforeBoughtOnesUnderAnUpToolbar() {
        // Mehl is added first as bought (state 1) and Milch second as open (state 0), yet Milch is
        // row 0: open items are sorted ahead of bought ones, not kept in insertion order.
        add("Mehl", 500, "g", 1);
        add("Milch", 1, "l", 0);
        ShoppingListActivity list = open();
        View first = row(list, 0);
        assertEquals("Milch", text(first, R.id.shoppinglist_item_name));
        assertEquals("1 l", text(first, R.id.shoppinglist_item_amount));
        assertEquals("Mehl", text(row(list, 1), R.id.shoppinglist_item_name));
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.shoppinglist_item_check)).isChecked());
        assertEquals(list.getString(R.string.title_shoppinglist), list.getSupportActionBar().getTitle());
        // android.R.id.home is the toolbar's up button, and handling it finishes the activity.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }

    @Test
    public void tappingAnItemChecksItOffAndSavesIt() {
        // The list is opened while empty, so the row only appears if the activity follows the
        // observed data after the insert.
        ShoppingListActivity list = open();
        add("Milch", 1, "l", 0);
        // Each tap toggles the state and saves it: 0 becomes 1 here, and the second tap turns it
        // back to 0.
        row(list, 0).performClick();
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.shoppinglist_item_check)).isChecked());
        assertEquals("[Milch 1 l 1]", saved().toString());
        row(list, 0).performClick();
        assertEquals("[Milch 1 l 0]", saved().toString());
    }

    @Test
    public void deleteOneThenAllAfterConfirmation() {
        add("Milch", 1, "l", 0);
        add("Mehl", 500, "g", 0);
        add("Zucker", 80, "g", 0);
        ShoppingListActivity list = open();
        // Row 0 is Milch, the first item added, so Mehl and Zucker remain in order.
        row(list, 0).findViewById(R.id.shoppinglist_item_delete).performClick();
        assertEquals("[Mehl 500 g 0, Zucker 80 g 0]", saved().toString());
        assertEquals("Mehl", text(row(list, 0), R.id.shoppinglist_item_name));

        shadowOf(list).clickMenuItem(R.id.shoppinglist_menu_delete_all);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so both items are still saved.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, saved().size());
        shadowOf(list).clickMenuItem(R.id.shoppinglist_menu_delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted after the confirmed deletion before the list and the
        // empty view are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved().isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.shoppinglist_empty).getVisibility());
    }

    @Test
    public void sameNameAddsToAnOpenItemOrReopensABoughtOne() {
        add("Milch", 1, "l", 0);
        add("Mehl", 500, "g", 1);
        // Worked case: open Milch 1 l plus Milch 2 l merge into one row of 3 l, and the bought
        // Mehl 500 g is reopened as state 0 with 200 g, which replaces the amount instead of
        // adding to it.
        add("Milch", 2, "l", 0);
        add("Mehl", 200, "g", 0);
        add("Zucker", 80, "g", 0);
        assertEquals("[Milch 3 l 0, Mehl 200 g 0, Zucker 80 g 0]", saved().toString());
        // Adding zero with a null unit leaves the open Milch row at 3 l.
        add("Milch", 0, null, 0);
        assertEquals("Milch 3 l 0", saved().get(0));
    }
}
