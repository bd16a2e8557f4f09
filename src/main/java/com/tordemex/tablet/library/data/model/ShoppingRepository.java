/*
 * Sits between the view model and the DAO. It reaches the shared database through
 * ShoplistDatabase.getInstance, caches the live list once and sends writes to the DAO. update,
 * delete and deleteAll run on the caller's thread, which the database allows, while insertOrUpdate
 * hands the work to an AsyncTask that merges items by name.
 */
package com.tordemex.tablet.library.data.model;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

public class ShoppingRepository {
    private ShoppingItemDao dao;
    private LiveData<List<ShoppingItem>> allItems;

    ShoppingRepository(final Application application) {
        ShoplistDatabase db = ShoplistDatabase.getInstance(application);
        dao = db.shoppingItemDao();
        allItems = dao.getAllItems();
    }

    LiveData<List<ShoppingItem>> getAllItems() {
        return allItems;
    }

    public void update(ShoppingItem item){
        dao.update(item);
    }

    public void delete(ShoppingItem item) {
        dao.delete(item);
    }

    public void deleteAll() {
        dao.deleteAll();
    }

    public void insertOrUpdate(ShoppingItem item) {
        // A new task is created for each call, because an AsyncTask instance can execute only
        // once.
        new UpsertTask(dao).execute(item);
    }

    private static class UpsertTask extends AsyncTask<ShoppingItem, Void, Void> {
        private ShoppingItemDao dao;

        UpsertTask(ShoppingItemDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(ShoppingItem... shoppingItems) {
            for (ShoppingItem item: shoppingItems) {
                // Merge rule: exactly one row with this name is updated in place; no match, or
                // more than one match, leads to an insert.
                List<ShoppingItem> result = dao.findByName(item.name);
                if (result == null || result.size() != 1) {
                    dao.insert(shoppingItems[0]);
                } else {
                    ShoppingItem existingItem = result.get(0);
                    // A non-positive amount leaves the stored amount, state and unit alone, though
                    // the row is still written back. Example: stored amount 2 with state 0 plus
                    // incoming 3 gives 5; stored state 1 with incoming 3 gives amount 3 and state
                    // 0.
                    if (item.getAmount() > 0) {
                        int newAmount = item.getAmount();
                        if (existingItem.getState() != 0) {
                            // Reset the state and take over the new amount
                            existingItem.setState(0);
                        } else {
                            // Add the new amount to the existing one
                            newAmount = existingItem.getAmount() + newAmount;
                        }
                        existingItem.setAmount(newAmount);
                        // The unit name is replaced by the incoming one, even when that is null.
                        existingItem.setUnitName(item.getUnitName());
                    }
                    dao.update(existingItem);
                }
            }
            return null;
        }
    }
}
