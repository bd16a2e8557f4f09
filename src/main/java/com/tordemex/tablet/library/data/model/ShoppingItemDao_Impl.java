/*
 * Runs the shopping-item operations on the shared database. Writes go through prepared adapters,
 * or through a shared statement, inside a transaction. Reads map cursor rows back into
 * ShoppingItem objects field by field. The four statement holders are built once in the
 * constructor and reused for every call. getAllItems returns LiveData whose query runs on the
 * database's query executor and reruns when the invalidation tracker reports a change. findByName
 * runs synchronously on the calling thread.
 */
package com.tordemex.tablet.library.data.model;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ShoppingItemDao_Impl implements ShoppingItemDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ShoppingItem> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<ShoppingItem> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<ShoppingItem> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public ShoppingItemDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ShoppingItem>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. A
        // nonzero id that already exists triggers REPLACE, which deletes the old row and writes
        // this one. Example: id 0 inserts a new row, while id 5 overwrites row 5.
        return "INSERT OR REPLACE INTO `ShoppingItem`(`id`,`amount`,`density`,`measure`,`name`,`state`,`unitName`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShoppingItem value) {
        // Bind indexes follow the column order in createQuery, from 1 (id) to 7 (unitName). String
        // fields bind NULL when null, because bindString rejects null.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.amount);
        stmt.bindDouble(3, value.density);
        if (value.measure == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.measure);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        stmt.bindLong(6, value.state);
        if (value.unitName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.unitName);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ShoppingItem>(database) {
      @Override
      public String createQuery() {
        // Matches on id alone and ignores the item's other fields. An id with no row deletes
        // nothing.
        return "DELETE FROM `ShoppingItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShoppingItem value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ShoppingItem>(database) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT fails the statement on a constraint error. SET id and WHERE id bind the
        // same value, so the key never changes. An id with no row updates nothing.
        return "UPDATE OR ABORT `ShoppingItem` SET `id` = ?,`amount` = ?,`density` = ?,`measure` = ?,`name` = ?,`state` = ?,`unitName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShoppingItem value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.amount);
        stmt.bindDouble(3, value.density);
        if (value.measure == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.measure);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        stmt.bindLong(6, value.state);
        if (value.unitName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.unitName);
        }
        // Slot 8 is the WHERE id.
        stmt.bindLong(8, value.id);
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The table name is unquoted and lowercase; SQLite matches table names case-insensitively,
        // so this still reaches ShoppingItem.
        final String _query = "DELETE FROM shoppingitem";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ShoppingItem item) {
    // setTransactionSuccessful() is reached only if the adapter call returns normally, while endTransaction() in finally runs on both
    // success and failure.
    database.beginTransaction();
    try {
      insertionAdapter.insert(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final ShoppingItem item) {
    database.beginTransaction();
    try {
      // handle returns the number of rows affected, which is discarded here.
      deletionAdapter.handle(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final ShoppingItem item) {
    database.beginTransaction();
    try {
      updateAdapter.handle(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before the try and handed back through release(_stmt) after endTransaction(), even when
    // execution throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // Returns the number of removed rows, which is not used.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ShoppingItem>> getAllItems() {
    // Sorted by state ascending, so rows with state 0 come before rows with a higher state.
    final String _sql = "SELECT * from shoppingitem ORDER BY state ASC";
    // No bind arguments. This one statement object serves the LiveData for its whole life.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute() runs on the query executor when the LiveData becomes active and again after each
    // invalidate().
    return new ComputableLiveData<List<ShoppingItem>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ShoppingItem> compute() {
        // The observer is built and registered on the first compute() only. Later runs reuse it, so it
        // is never registered twice.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("shoppingitem") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Marks the LiveData stale and schedules another compute(), so a committed change to
              // the table gives active observers a fresh list.
              invalidate();
            }
          };
          // A weak registration lets the observer be dropped once this LiveData is no longer
          // referenced, instead of the tracker keeping it alive.
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          // Column indexes are looked up by name on every run, so the column order of SELECT *
          // does not matter. A missing column throws.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
          final int _cursorIndexOfDensity = _cursor.getColumnIndexOrThrow("density");
          final int _cursorIndexOfMeasure = _cursor.getColumnIndexOrThrow("measure");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfUnitName = _cursor.getColumnIndexOrThrow("unitName");
          // getCount() presizes the list. An empty table yields an empty list, never null.
          final List<ShoppingItem> _result = new ArrayList<ShoppingItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ShoppingItem _item;
            _item = new ShoppingItem();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.id = _tmpId;
            final int _tmpAmount;
            _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
            _item.amount = _tmpAmount;
            final double _tmpDensity;
            _tmpDensity = _cursor.getDouble(_cursorIndexOfDensity);
            _item.density = _tmpDensity;
            // The nullable TEXT columns are read with getString, which gives null for NULL cells.
            // The numeric columns are NOT NULL, so they need no null check.
            _item.measure = _cursor.getString(_cursorIndexOfMeasure);
            _item.name = _cursor.getString(_cursorIndexOfName);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _item.state = _tmpState;
            _item.unitName = _cursor.getString(_cursorIndexOfUnitName);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // _statement is reused by every run of compute(), so release() waits for finalize. findByName calls it
      // right after its single query instead.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<ShoppingItem> findByName(final String name) {
    // == is SQLite equality. A null name binds NULL and matches no rows, because NULL compares
    // equal to nothing.
    final String _sql = "SELECT * from shoppingitem WHERE name==?";
    // The 1 is the number of bind arguments. The statement comes from a shared pool and must be
    // released.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Runs on the calling thread; the repository calls it from its background task.
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
      final int _cursorIndexOfDensity = _cursor.getColumnIndexOrThrow("density");
      final int _cursorIndexOfMeasure = _cursor.getColumnIndexOrThrow("measure");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUnitName = _cursor.getColumnIndexOrThrow("unitName");
      final List<ShoppingItem> _result = new ArrayList<ShoppingItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShoppingItem _item;
        _item = new ShoppingItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.id = _tmpId;
        final int _tmpAmount;
        _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
        _item.amount = _tmpAmount;
        final double _tmpDensity;
        _tmpDensity = _cursor.getDouble(_cursorIndexOfDensity);
        _item.density = _tmpDensity;
        _item.measure = _cursor.getString(_cursorIndexOfMeasure);
        _item.name = _cursor.getString(_cursorIndexOfName);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.state = _tmpState;
        _item.unitName = _cursor.getString(_cursorIndexOfUnitName);
        _result.add(_item);
      }
      // name has no unique constraint, so several rows can come back for one name.
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, which returns the statement to the pool for reuse.
      _statement.release();
    }
  }
}
