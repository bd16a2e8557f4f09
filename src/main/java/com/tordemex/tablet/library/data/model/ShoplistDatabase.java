package com.tordemex.tablet.library.data.model;

import android.content.Context;

import androidx.room.i;
import androidx.room.j;

public abstract class ShoplistDatabase extends j {

    abstract public ShoppingItemDao shoppingItemDao();

    private static volatile ShoplistDatabase instance = null;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check stops two threads from both building an instance.
     */
    static ShoplistDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (ShoplistDatabase.class) {
                if (instance == null) {
                    j.a_2 builder = i.a(
                            context.getApplicationContext(),
                            ShoplistDatabase.class,
                            "local_database");
                    builder.c();
                    instance = (ShoplistDatabase) builder.d();
                }
            }
        }

        return instance;
    }
}
