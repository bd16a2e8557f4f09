/*
 * Keeps one process-wide database for shopping items. It is built lazily on the first getInstance
 * call and then handed to every later caller. The DAO accessor is how the rest of the package
 * reaches the table.
 */
package com.tordemex.tablet.library.data.model;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class ShoplistDatabase extends RoomDatabase {

    abstract public ShoppingItemDao shoppingItemDao();

    private static volatile ShoplistDatabase instance = null;

    /**
     * Double-checked locking: the volatile field gives a fast unlocked read once set, and the
     * second null check inside the lock stops two racing threads from each building a database.
     * The application context keeps the instance from tying itself to the caller's context.
     */
    static ShoplistDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (ShoplistDatabase.class) {
                if (instance == null) {
                    RoomDatabase.Builder<ShoplistDatabase> builder = Room.databaseBuilder(
                            context.getApplicationContext(),
                            ShoplistDatabase.class,
                            "local_database");
                    // Lets DAO calls run on the UI thread, which the repository's update, delete
                    // and deleteAll rely on.
                    builder.allowMainThreadQueries();
                    instance = builder.build();
                }
            }
        }

        return instance;
    }
}
