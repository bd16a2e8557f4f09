/*
 * Shows the rows that ShoplistViewModel.getAllItems() delivers and sends every change back through
 * the same view model. onCreate sets up the toolbar, the RecyclerView with its adapter and the
 * observer, in that order. Each list the observer receives replaces the adapter's copy and decides
 * whether the empty view shows. A row tap, a row's delete button and the delete-all menu item call
 * update, delete and deleteAll. None of them touches the adapter, so rows change on screen only
 * when the observed list arrives again.
 */
package com.tordemex.tablet.library.activities;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordemex.pauliuniversal.R;
import com.tordemex.tablet.library.data.model.ShoplistViewModel;
import com.tordemex.tablet.library.data.model.ShoppingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping list: every ShoppingItem with name, amount and unit, open items (state 0) before
 * bought ones, as the DAO orders them. A tap toggles an item between open and bought; single items
 * can be deleted, and the whole list after a confirmation.
 */
public class ShoppingListActivity extends AppCompatActivity {

    /**
     * Set in onCreate. Both the observer and every click path use it, so no handler may run before
     * onCreate has assigned it.
     */
    private ShoplistViewModel viewModel;
    /**
     * Holds a copy of the last list the observer delivered. It is the only source the rows are
     * bound from.
     */
    private ShoppingItemAdapter adapter;
    /**
     * Visible only while the adapter has no rows. The observer sets it after each new list.
     */
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_shopping_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(null);
        // Non-null here because setSupportActionBar has just installed the toolbar. The up arrow
        // it shows is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_shoppinglist);

        emptyView = findViewById(R.id.shoppinglist_empty);
        RecyclerView recyclerView = findViewById(R.id.shoppinglist_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new ShoppingItemAdapter();
        recyclerView.setAdapter(adapter);

        // ViewModelProviders.of(this) scopes the view model to this activity, so a recreated
        // activity gets the same instance and the same observed list.
        viewModel = ViewModelProviders.of(this).get(ShoplistViewModel.class);
        // The list is redrawn whenever the table changes, also after a change made elsewhere.
        viewModel.getAllItems().observe(this, new Observer<List<ShoppingItem>>() {
            @Override
            public void onChanged(List<ShoppingItem> items) {
                // setItems copies the entries into the adapter's own list and treats a null list
                // as empty.
                adapter.setItems(items);
                // Checked after setItems, so the count is that of the new list. An empty delivery
                // gives 0 and shows the empty view.
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever screen started this one. Returning true marks the up
        // press as handled.
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true is required for the inflated menu to be shown.
        getMenuInflater().inflate(R.menu.shoppinglist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.shoppinglist_menu_delete_all) {
            confirmDeleteAll();
            return true;
        }
        // Any other item, such as a menu entry the superclass knows, is left to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before the whole list is deleted. "No" only closes the dialog.
     */
    private void confirmDeleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.shoppinglist_delete_all_title);
        builder.setMessage(R.string.shoppinglist_delete_all_message);
        builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes through the view model only. The list empties on screen once the
                // observer receives the changed data.
                viewModel.deleteAll();
            }
        });
        // A null listener makes "No" just dismiss the dialog.
        builder.setNegativeButton(R.string.dialog_no, null);
        builder.create().show();
    }

    /**
     * Switches an item between open (0) and bought (1) and saves it.
     */
    private void toggleBought(ShoppingItem item) {
        // Any state other than 0 counts as bought, so it becomes 0. State 0 becomes 1, and a state
        // of 2 also becomes 0.
        item.setState(item.getState() == 0 ? 1 : 0);
        // The item is the same object as the adapter's entry, so its state changes in memory
        // before the saved row comes back through the observer.
        viewModel.update(item);
    }

    /**
     * "250 g" for an amount with unit; an amount of 0 shows the unit alone, or nothing.
     */
    private static String formatAmount(ShoppingItem item) {
        // A missing unit is treated as an empty one, so null is never shown.
        String unit = item.getUnitName() != null ? item.getUnitName() : "";
        // An amount of zero or less hides the number: with unit "Prise" this returns "Prise", and
        // without a unit it returns "".
        if (item.getAmount() <= 0) {
            return unit;
        }
        // With no unit only the number is shown, as String.valueOf renders it. Otherwise the
        // number and the unit are joined by one space.
        return TextUtils.isEmpty(unit) ? String.valueOf(item.getAmount()) : item.getAmount() + " " + unit;
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree again.
     */
    private class ShoppingItemViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox checkBox;
        private final TextView nameView;
        private final TextView amountView;
        private final ImageButton deleteButton;

        ShoppingItemViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.shoppinglist_item_check);
            nameView = v.findViewById(R.id.shoppinglist_item_name);
            amountView = v.findViewById(R.id.shoppinglist_item_amount);
            deleteButton = v.findViewById(R.id.shoppinglist_item_delete);
        }
    }

    private class ShoppingItemAdapter extends RecyclerView.Adapter<ShoppingItemViewHolder> {
        /**
         * Final and only refilled by setItems, so the adapter never holds the caller's list
         * itself.
         */
        private final List<ShoppingItem> items = new ArrayList<>();

        void setItems(List<ShoppingItem> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            // Rebinds every row without computing differences, because the new list may differ in
            // any position.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ShoppingItemViewHolder holder, int position) {
            final ShoppingItem item = items.get(position);
            // Uses the same rule as toggleBought: any nonzero state is shown as bought.
            boolean bought = item.getState() != 0;
            // Set on every bind because rows are recycled. The checkbox has no listener of its own
            // here; only the row click toggles the state.
            holder.checkBox.setChecked(bought);
            holder.nameView.setText(item.getName());
            holder.amountView.setText(formatAmount(item));
            // Bought items are struck through and dimmed.
            int flags = holder.nameView.getPaintFlags();
            // The flag is cleared as well as set, because a recycled row that last showed a bought
            // item would otherwise keep its strike-through.
            flags = bought ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG;
            holder.nameView.setPaintFlags(flags);
            // The amount line takes the name's flags, so both lines are struck through or not
            // together.
            holder.amountView.setPaintFlags(flags);
            // Reset to full opacity for open items, for the same recycling reason.
            holder.itemView.setAlpha(bought ? 0.5f : 1.0f);
            // Listeners are replaced on each bind, so a recycled row acts on the item it currently
            // shows, not on an earlier one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBought(item);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewModel.delete(item);
                }
            });
        }

        @Override
        public ShoppingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent gives the row its layout params. attachToRoot is false because
            // the RecyclerView adds the view itself.
            return new ShoppingItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.shoppinglist_item, parent, false));
        }
    }
}
