/*
 * The concrete database behind ShoplistDatabase, supplying the open helper, the invalidation
 * tracker, a routine that empties the table and the lazily built DAO. When the database is opened,
 * RoomOpenHelper calls into the delegate here: createAllTables builds a fresh file,
 * validateMigration compares the table on disk with the expected shape, and onOpen stores the
 * handle and starts invalidation tracking. The DAO is built on this same object, so its writes
 * pass through the tracker that drives LiveData refreshes.
 */
package com.tordemex.tablet.library.data.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class ShoplistDatabase_Impl extends ShoplistDatabase {
  /**
   * Volatile so that the unlocked first check in shoppingItemDao sees a fully built instance.
   */
  private volatile ShoppingItemDao dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version number.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // These columns, types and NOT NULL flags must match the map built in validateMigration(), or it throws
        // when the database is opened.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ShoppingItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` INTEGER NOT NULL, `density` REAL NOT NULL, `measure` TEXT, `name` TEXT, `state` INTEGER NOT NULL, `unitName` TEXT)");
        // room_master_table holds a single row, id 42, recording which schema created the file.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keep this value equal to the first hash string passed to RoomOpenHelper after this callback.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2cd9a9f37cddb0238d714a117fd9b856\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the entity table is dropped; room_master_table stays in place.
        db.execSQL("DROP TABLE IF EXISTS `ShoppingItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // Guarded against null because callbacks are optional. The size is read once and each
        // callback runs in list order.
        if (ShoplistDatabase_Impl.this.mCallbacks != null) {
          int _size = ShoplistDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) ShoplistDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase must be set before internalInitInvalidationTracker so that tracking starts on
        // this open handle. User onOpen callbacks run last and see tracking already active.
        ShoplistDatabase_Impl.this.mDatabase = db;
        ShoplistDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (ShoplistDatabase_Impl.this.mCallbacks != null) {
          int _size = ShoplistDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) ShoplistDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // The capacity of 7 matches the seven columns. In each Column, the boolean is NOT NULL and
        // the last argument is the primary-key position: 1 for id, 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsShoppingItem = new HashMap<String, TableInfo.Column>(7);
        _columnsShoppingItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsShoppingItem.put("amount", new TableInfo.Column("amount", "INTEGER", true, 0));
        _columnsShoppingItem.put("density", new TableInfo.Column("density", "REAL", true, 0));
        _columnsShoppingItem.put("measure", new TableInfo.Column("measure", "TEXT", false, 0));
        _columnsShoppingItem.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsShoppingItem.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsShoppingItem.put("unitName", new TableInfo.Column("unitName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShoppingItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShoppingItem = new HashSet<TableInfo.Index>(0);
        // No foreign keys or indices are expected, so an extra index on disk also fails the
        // comparison below.
        final TableInfo _infoShoppingItem = new TableInfo("ShoppingItem", _columnsShoppingItem, _foreignKeysShoppingItem, _indicesShoppingItem);
        final TableInfo _existingShoppingItem = TableInfo.read(db, "ShoppingItem");
        // TableInfo.equals compares columns, foreign keys and indices. Any difference, such as
        // measure becoming NOT NULL on disk, aborts the open with both shapes in the message.
        if (! _infoShoppingItem.equals(_existingShoppingItem)) {
          throw new IllegalStateException("Migration didn't properly handle ShoppingItem(com.tordemex.tablet.library.data.model.ShoppingItem).\n"
                  + " Expected:\n" + _infoShoppingItem + "\n"
                  + " Found:\n" + _existingShoppingItem);
        }
      }
    }, "2cd9a9f37cddb0238d714a117fd9b856", "66c361ed17f5db97838e9b2a2798003a");
    // The helper reuses the caller's file name and takes _openCallback as its callback, so every
    // open passes through the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfiguration = _sqliteConfig.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfiguration);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // ShoppingItem is the only table this tracker watches; the DAO's LiveData observer registers
    // against it.
    return new InvalidationTracker(this, "ShoppingItem");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, even though the builder allows main-thread DAO
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ShoppingItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint pushes the deletion into the main file.
      // VACUUM is skipped while an outer transaction is still open, because SQLite refuses VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ShoppingItemDao shoppingItemDao() {
    // Once dao is set, the fast path returns it without locking. The check inside
    // synchronized(this) stops two threads from each building a DAO.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new ShoppingItemDao_Impl(this);
        }
        return dao;
      }
    }
  }
}
