/*
 * Carries out UserEntityDao against a RoomDatabase using prepared statements. The constructor
 * builds one insertion adapter and three shared statements whose SQL matches the DAO's queries.
 * Each write acquires its statement, binds its arguments in placeholder order, runs inside a
 * transaction and releases the statement in finally. getAll reads every row through a cursor and
 * maps the columns, looked up by name, into new UserEntity objects. The column lists and
 * placeholder positions here must stay in step with UserEntity's fields and the DAO's SQL.
 */
package com.brivitor.sdk.basic.data.db.room.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserEntityDaoImpl implements UserEntityDao {
  // All statements are compiled against this database, and every transaction is begun and ended on
  // it.
  private final RoomDatabase __db;

  // Compiles the INSERT OR REPLACE statement and binds a UserEntity's six fields to it.
  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  // A SharedSQLiteStatement hands out a compiled statement and takes it back for reuse; every
  // acquire must be matched by a release, which each write method does in finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCreateTime;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePassword;

  public UserEntityDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order sets the bind positions used below: username 1, password 2, userid 3,
        // iconurl 4, nickname 5, create_time 6; OR REPLACE overwrites the row that has the same
        // userid.
        return "INSERT OR REPLACE INTO `user_info_room` (`username`,`password`,`userid`,`iconurl`,`nickname`,`create_time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // Each nullable string is bound as NULL explicitly when it is null instead of being passed
        // to bindString.
        if (value.username == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.username);
        }
        if (value.password == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.password);
        }
        if (value.userid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userid);
        }
        if (value.iconurl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.iconurl);
        }
        if (value.nickname == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nickname);
        }
        // create_time is a primitive long, so it is always bound as a number, 0 if it was never
        // set.
        stmt.bindLong(6, value.create_time);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_info_room WHERE userid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCreateTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_info_room SET create_time = ? WHERE userid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePassword = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user_info_room SET password = ? WHERE userid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final UserEntity userEntity) {
    // Checks first that no suspending transaction is active, then inserts in a transaction of its
    // own; endTransaction in finally commits only if setTransactionSuccessful was reached, so an
    // exception rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserEntity.insert(userEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // Bind positions start at 1, matching the single placeholder; a null userId binds NULL, and
    // since = NULL is never true, no row is deleted.
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    // The transaction begins only after binding; finally ends it and returns the statement for
    // reuse even when the delete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void updateCreateTime(final String userId, final long createTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCreateTime.acquire();
    int _argIndex = 1;
    // Placeholder 1 is create_time and 2 is userid, following the SET-then-WHERE order of the SQL,
    // the reverse of the Java parameter order.
    _stmt.bindLong(_argIndex, createTime);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCreateTime.release(_stmt);
    }
  }

  @Override
  public void updatePassword(final String userId, final String password) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePassword.acquire();
    int _argIndex = 1;
    // password goes to position 1 and userid to 2; a null password stores NULL in that column for
    // the matching row.
    if (password == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, password);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePassword.release(_stmt);
    }
  }

  @Override
  public List<UserEntity> getAll() {
    final String _sql = "SELECT * FROM user_info_room ORDER BY create_time DESC";
    // No arguments are bound, hence 0; the query object is released in finally together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the read fails if the table lacks any of the six
      // columns.
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfIconurl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconurl");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntity _item;
        _item = new UserEntity();
        // Rows arrive newest create_time first and are copied field by field; string columns
        // holding NULL stay null.
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _item.username = null;
        } else {
          _item.username = _cursor.getString(_cursorIndexOfUsername);
        }
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _item.password = null;
        } else {
          _item.password = _cursor.getString(_cursorIndexOfPassword);
        }
        if (_cursor.isNull(_cursorIndexOfUserid)) {
          _item.userid = null;
        } else {
          _item.userid = _cursor.getString(_cursorIndexOfUserid);
        }
        if (_cursor.isNull(_cursorIndexOfIconurl)) {
          _item.iconurl = null;
        } else {
          _item.iconurl = _cursor.getString(_cursorIndexOfIconurl);
        }
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _item.nickname = null;
        } else {
          _item.nickname = _cursor.getString(_cursorIndexOfNickname);
        }
        _item.create_time = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column maps to a String or a long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
