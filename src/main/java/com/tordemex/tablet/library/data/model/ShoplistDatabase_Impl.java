package com.tordemex.tablet.library.data.model;

import androidx.room.g_2;
import androidx.room.j;
import androidx.room.l;
import androidx.room.s.f_2;

import java.util.HashMap;
import java.util.HashSet;

public final class ShoplistDatabase_Impl extends ShoplistDatabase {
  private volatile ShoppingItemDao dao;

  @Override
  protected b.q.a.c_2 f(androidx.room.a_2 configuration) {
    final l _openCallback = new l(configuration, new l.a_2(1) {
      @Override
      public void a(b.q.a.b_2 db) {
        // These columns, types and NOT NULL flags must match the map built in h(), or h() throws
        // when the database is opened.
        db.p("CREATE TABLE IF NOT EXISTS `ShoppingItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `amount` INTEGER NOT NULL, `density` REAL NOT NULL, `measure` TEXT, `name` TEXT, `state` INTEGER NOT NULL, `unitName` TEXT)");
        db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Keep this value equal to the first hash string passed to l after this callback.
        db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2cd9a9f37cddb0238d714a117fd9b856\")");
      }

      @Override
      public void b(b.q.a.b_2 db) {
        db.p("DROP TABLE IF EXISTS `ShoppingItem`");
      }

      @Override
      protected void c(b.q.a.b_2 db) {
        if (ShoplistDatabase_Impl.this.g != null) {
          int _size = ShoplistDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            ((j.b_2) ShoplistDatabase_Impl.this.g.get(_i)).a(db);
          }
        }
      }

      @Override
      public void d(b.q.a.b_2 db) {
        ShoplistDatabase_Impl.this.a = db;
        ShoplistDatabase_Impl.this.n(db);
        if (ShoplistDatabase_Impl.this.g != null) {
          int _size = ShoplistDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            ((j.b_2) ShoplistDatabase_Impl.this.g.get(_i)).c(db);
          }
        }
      }

      @Override
      protected void h(b.q.a.b_2 db) {
        // Capacity 7 is one slot per column. The true/false flags follow the NOT NULL markers in
        // the CREATE statement, and only id, the single primary key column, carries 1.
        final HashMap<String, f_2.a_2> _columnsShoppingItem = new HashMap<String, f_2.a_2>(7);
        _columnsShoppingItem.put("id", new f_2.a_2("id", "INTEGER", true, 1));
        _columnsShoppingItem.put("amount", new f_2.a_2("amount", "INTEGER", true, 0));
        _columnsShoppingItem.put("density", new f_2.a_2("density", "REAL", true, 0));
        _columnsShoppingItem.put("measure", new f_2.a_2("measure", "TEXT", false, 0));
        _columnsShoppingItem.put("name", new f_2.a_2("name", "TEXT", false, 0));
        _columnsShoppingItem.put("state", new f_2.a_2("state", "INTEGER", true, 0));
        _columnsShoppingItem.put("unitName", new f_2.a_2("unitName", "TEXT", false, 0));
        final HashSet<f_2.b_2> _foreignKeysShoppingItem = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesShoppingItem = new HashSet<f_2.d_2>(0);
        final f_2 _infoShoppingItem = new f_2("ShoppingItem", _columnsShoppingItem, _foreignKeysShoppingItem, _indicesShoppingItem);
        final f_2 _existingShoppingItem = f_2.a(db, "ShoppingItem");
        // Any difference between the expected and the found table, such as a column added to only
        // one side, ends in IllegalStateException with both layouts in the message.
        if (! _infoShoppingItem.equals(_existingShoppingItem)) {
          throw new IllegalStateException("Migration didn't properly handle ShoppingItem(com.tordemex.tablet.library.data.model.ShoppingItem).\n"
                  + " Expected:\n" + _infoShoppingItem + "\n"
                  + " Found:\n" + _existingShoppingItem);
        }
      }
    }, "2cd9a9f37cddb0238d714a117fd9b856", "66c361ed17f5db97838e9b2a2798003a");
    final b.q.a.c_2.b_2.a_2 _sqliteConfig = b.q.a.c_2.b_2.a(configuration.b);
    _sqliteConfig.c(configuration.c);
    _sqliteConfig.b(_openCallback);
    final b.q.a.c_2.b_2 _sqliteConfiguration = _sqliteConfig.a();
    final b.q.a.c_2 _helper = configuration.a.a(_sqliteConfiguration);
    return _helper;
  }

  @Override
  protected g_2 e() {
    return new g_2(this, "ShoppingItem");
  }

  @Override
  public ShoppingItemDao shoppingItemDao() {
    // Same double-checked pattern as getInstance, so each database object hands out a single DAO.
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
