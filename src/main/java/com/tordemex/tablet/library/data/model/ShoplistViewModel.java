/*
 * Gives the UI the shopping list and forwards each write to a ShoppingRepository built from the
 * Application.
 */
package com.tordemex.tablet.library.data.model;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

public class ShoplistViewModel extends androidx.lifecycle.AndroidViewModel {
    private ShoppingRepository repository;

    private final LiveData<List<ShoppingItem>> allItems;

    public ShoplistViewModel(Application application) {
        super(application);
        repository = new ShoppingRepository(application);
        // Fetched once here, so every observer of getAllItems shares the same LiveData.
        allItems = repository.getAllItems();
    }

    public LiveData<List<ShoppingItem>> getAllItems() {
        return allItems;
    }

    public void update(ShoppingItem item) {
        repository.update(item);
    }

    public void delete(ShoppingItem item) {
        repository.delete(item);
    }

    public void deleteAll() {
        repository.deleteAll();
    }

    public void insertOrUpdate(ShoppingItem item) {
        repository.insertOrUpdate(item);
    }
}
