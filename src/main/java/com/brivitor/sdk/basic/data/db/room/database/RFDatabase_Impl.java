/*
 * Builds Room's open helper for the RFDatabase on user.db at schema version 1 and connects Room's
 * lifecycle hooks. The delegate creates, drops and validates user_info_room and records an
 * identity hash in room_master_table. Its onCreate and onOpen hooks forward to the registered
 * callbacks, which is how RFDatabase's user copy runs. The class also sets up change tracking and
 * a thread-safe lazy UserEntityDao.
 */
package com.brivitor.sdk.basic.data.db.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brivitor.sdk.basic.data.db.room.dao.UserEntityDao;
import com.brivitor.sdk.basic.data.db.room.dao.UserEntityDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class RFDatabase_Impl extends RFDatabase {
  private volatile UserEntityDao _userEntityDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Creates only Room's own table; the older user_info table in the same file is not managed
        // here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info_room` (`username` TEXT, `password` TEXT, `userid` TEXT NOT NULL, `iconurl` TEXT, `nickname` TEXT, `create_time` INTEGER NOT NULL, PRIMARY KEY(`userid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // RoomOpenHelper compares this stored hash with the one passed to its constructor when the
        // database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'df3d556149b2f3a1286042a0001715c8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only user_info_room is dropped on a destructive migration; user_info and any other
        // tables in user.db are left as they are.
        _db.execSQL("DROP TABLE IF EXISTS `user_info_room`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards to the callbacks added with addCallback, including the one in
        // RFDatabase.getInstance, after createAllTables has run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and invalidation tracker are set before callbacks run, so a callback that
        // queries through Room finds them ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema: userid is the single primary-key column (position 1), and userid and
        // create_time are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUserInfoRoom = new HashMap<String, TableInfo.Column>(6);
        _columnsUserInfoRoom.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoRoom.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoRoom.put("userid", new TableInfo.Column("userid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoRoom.put("iconurl", new TableInfo.Column("iconurl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoRoom.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfoRoom.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfoRoom = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfoRoom = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfoRoom = new TableInfo("user_info_room", _columnsUserInfoRoom, _foreignKeysUserInfoRoom, _indicesUserInfoRoom);
        final TableInfo _existingUserInfoRoom = TableInfo.read(_db, "user_info_room");
        // Any difference in columns, types, nullability or key position returns a failed result
        // that holds both schemas in its message.
        if (! _infoUserInfoRoom.equals(_existingUserInfoRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "user_info_room(com.brivitor.sdk.basic.data.db.room.entity.UserEntity).\n"
                  + " Expected:\n" + _infoUserInfoRoom + "\n"
                  + " Found:\n" + _existingUserInfoRoom);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "df3d556149b2f3a1286042a0001715c8", "cf0900300badccb4315d1872297291a3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only user_info_room is observed, so change notifications cover writes to that table alone.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_info_room");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread even though the builder allows main-thread queries for other calls.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_info_room`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint pushes WAL pages into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside an open transaction, so it is skipped when an outer transaction
      // is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserEntityDao userDao() {
    // The unlocked read of the volatile field avoids locking once the DAO exists; the locked
    // second check makes sure only one instance is created.
    if (_userEntityDao != null) {
      return _userEntityDao;
    } else {
      synchronized(this) {
        if(_userEntityDao == null) {
          _userEntityDao = new UserEntityDaoImpl(this);
        }
        return _userEntityDao;
      }
    }
  }
}
