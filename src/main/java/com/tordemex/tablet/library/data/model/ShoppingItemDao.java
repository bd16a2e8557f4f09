/*
 * Operations on shopping items. findByName returns every match as a list, and getAllItems returns
 * LiveData that refreshes after the table changes.
 */
package com.tordemex.tablet.library.data.model;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface ShoppingItemDao {
    LiveData<List<ShoppingItem>> getAllItems();


    List<ShoppingItem> findByName(String name);

    void insert(ShoppingItem item);

    void update(ShoppingItem item);

    void deleteAll();

    void delete(ShoppingItem item);
}
