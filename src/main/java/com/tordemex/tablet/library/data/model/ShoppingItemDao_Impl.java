package com.tordemex.tablet.library.data.model;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.g_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.p;

import b.q.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class ShoppingItemDao_Impl implements ShoppingItemDao {
  private final j database;

  private final c_2<ShoppingItem> insertionAdapter;

  private final b_2<ShoppingItem> deletionAdapter;

  private final b_2<ShoppingItem> updateAdapter;

  private final p deleteAllStatement;

  public ShoppingItemDao_Impl(j database) {
    this.database = database;
    this.insertionAdapter = new c_2<ShoppingItem>(database) {
      @Override
      public String d() {
        // nullif turns id 0 into NULL, so SQLite assigns a fresh id. OR REPLACE overwrites a row
        // that has the same id. Example: id 0 adds a new row, while id 5 replaces the existing row
        // 5.
        return "INSERT OR REPLACE INTO `ShoppingItem`(`id`,`amount`,`density`,`measure`,`name`,`state`,`unitName`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, ShoppingItem value) {
        // Bind positions start at 1 and follow the column order in the SQL. Reordering the columns
        // means renumbering here. Only the nullable text columns branch on null.
        stmt.V(1, value.id);
        stmt.V(2, value.amount);
        stmt.A(3, value.density);
        if (value.measure == null) {
          stmt.y(4);
        } else {
          stmt.q(4, value.measure);
        }
        if (value.name == null) {
          stmt.y(5);
        } else {
          stmt.q(5, value.name);
        }
        stmt.V(6, value.state);
        if (value.unitName == null) {
          stmt.y(7);
        } else {
          stmt.q(7, value.unitName);
        }
      }
    };
    this.deletionAdapter = new b_2<ShoppingItem>(database) {
      @Override
      public String d() {
        return "DELETE FROM `ShoppingItem` WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, ShoppingItem value) {
        // Only id is bound, so the other fields are ignored. An id with no matching row deletes
        // nothing.
        stmt.V(1, value.id);
      }
    };
    this.updateAdapter = new b_2<ShoppingItem>(database) {
      @Override
      public String d() {
        // id is both set and matched with the same value, so bind 8 repeats bind 1 and an update
        // never changes a row's id. An id with no row updates nothing.
        return "UPDATE OR ABORT `ShoppingItem` SET `id` = ?,`amount` = ?,`density` = ?,`measure` = ?,`name` = ?,`state` = ?,`unitName` = ? WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, ShoppingItem value) {
        stmt.V(1, value.id);
        stmt.V(2, value.amount);
        stmt.A(3, value.density);
        if (value.measure == null) {
          stmt.y(4);
        } else {
          stmt.q(4, value.measure);
        }
        if (value.name == null) {
          stmt.y(5);
        } else {
          stmt.q(5, value.name);
        }
        stmt.V(6, value.state);
        if (value.unitName == null) {
          stmt.y(7);
        } else {
          stmt.q(7, value.unitName);
        }
        stmt.V(8, value.id);
      }
    };
    this.deleteAllStatement = new p(database) {
      @Override
      public String d() {
        // The lowercase name still refers to ShoppingItem, because SQLite table names are
        // case-insensitive.
        final String _query = "DELETE FROM shoppingitem";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ShoppingItem item) {
    // s() is reached only if the adapter call returns normally, while g() in finally runs on both
    // success and failure.
    database.c();
    try {
      insertionAdapter.h(item);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void delete(final ShoppingItem item) {
    database.c();
    try {
      deletionAdapter.h(item);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void update(final ShoppingItem item) {
    database.c();
    try {
      updateAdapter.h(item);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before the try and handed back through f(_stmt) after g(), even when
    // execution throws.
    final f_2 _stmt = deleteAllStatement.a();
    database.c();
    try {
      _stmt.s();
      database.s();
    } finally {
      database.g();
      deleteAllStatement.f(_stmt);
    }
  }

  @Override
  public LiveData<List<ShoppingItem>> getAllItems() {
    // state 0 items come first. The SQL fixes no order among rows with equal state.
    final String _sql = "SELECT * from shoppingitem ORDER BY state ASC";
    final m _statement = m.P(_sql, 0);
    return new androidx.lifecycle.c_2<List<ShoppingItem>>(database.k()) {
      private g_2.c_2 _observer;

      @Override
      protected List<ShoppingItem> a() {
        // The observer is built and registered on the first a() only. Later runs reuse it, so it
        // is never registered twice.
        if (_observer == null) {
          _observer = new g_2.c_2("shoppingitem") {
            @Override
            public void b(Set<String> tables) {
              c();
            }
          };
          database.i().b(_observer);
        }
        // The cursor is closed in finally even when getColumnIndexOrThrow throws for a missing
        // column.
        final Cursor _cursor = database.q(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
          final int _cursorIndexOfDensity = _cursor.getColumnIndexOrThrow("density");
          final int _cursorIndexOfMeasure = _cursor.getColumnIndexOrThrow("measure");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfUnitName = _cursor.getColumnIndexOrThrow("unitName");
          // No rows gives an empty list, never null.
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
            // getString returns null for a SQL NULL, so the nullable text columns may come back
            // null. The NOT NULL numeric columns are read directly.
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

      // _statement is reused by every run of a(), so o0() waits for finalize. findByName calls it
      // right after its single query instead.
      @Override
      protected void finalize() {
        _statement.o0();
      }
    }.b();
  }

  @Override
  public List<ShoppingItem> findByName(final String name) {
    // An exact, case-sensitive match. A null name binds NULL, and NULL == NULL is never true in
    // SQL, so it returns no rows.
    final String _sql = "SELECT * from shoppingitem WHERE name==?";
    final m _statement = m.P(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.y(_argIndex);
    } else {
      _statement.q(_argIndex, name);
    }
    final Cursor _cursor = database.q(_statement);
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
      return _result;
    } finally {
      _cursor.close();
      _statement.o0();
    }
  }
}
