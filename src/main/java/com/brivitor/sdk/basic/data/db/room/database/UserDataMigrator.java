/*
 * Static helpers that RFDatabase's onCreate calls in a fixed order to move saved users into Room.
 * readRoomUsers and readOldUsers turn rows of the two user_info tables into UserEntity lists.
 * insertMissingUsers then writes Room-only users back into user.db's user_info.
 * mergeUsersIntoRoomTable last merges both lists into user_info_room, changing the old list in
 * place. All inserts are one row at a time, and an SQLException on a row is printed and skipped.
 */
package com.brivitor.sdk.basic.data.db.room.database;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.data.db.room.constant.DbTblName;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.util.ArrayList;
import java.util.List;

public final class UserDataMigrator {
    /**
     * Read the users stored in the room database's user table
     */
    static List<UserEntity> readRoomUsers(SQLiteDatabase db) {
        List<UserEntity> savedUserInRoom = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The caller has already checked that user_info exists in this database; a query error
            // leaves the users read so far in the list.
            cursor = db.rawQuery("select * from " + DbTblName.TABLE_USER_INFO, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    savedUserInRoom.add(toUserEntity(cursor,false));
                }
                Rlog.e(UserDataMigrator.TAG, "copyRoomUserData success, count = " + cursor.getCount());
            }
        } catch (SQLException e) {
            Rlog.e(UserDataMigrator.TAG, "copyRoomUserData failed");
            ConsoleLogger.printMessage(e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return savedUserInRoom;
    }

    /**
     * Read the users of the old user table, ordered by create time
     */
    static List<UserEntity> readOldUsers(SupportSQLiteDatabase db) {
        List<UserEntity> savedOldUserInfo = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorted ascending by create_time, so the merge below sees the oldest users first.
            cursor = db.query("select * from " + DbTblName.TABLE_USER_INFO + " order by create_time asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    savedOldUserInfo.add(toUserEntity(cursor,true));
                }
                Rlog.e(UserDataMigrator.TAG, "createAndCopyUserData success, count = " + cursor.getCount());
            }
        } catch (SQLException e) {
            Rlog.e(UserDataMigrator.TAG, "createAndCopyUserData failed");
            ConsoleLogger.printMessage(e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return savedOldUserInfo;
    }

    /**
     * A room user is inserted only when no old entry has the same userid, so users already in
     * user_info are never duplicated there.
     */
    static void insertMissingUsers(SupportSQLiteDatabase db, List<UserEntity> oldInfoEntity, List<UserEntity> newInfoEntity) {
        for (UserEntity bean : newInfoEntity) {
            boolean isUserExist = false;
            for (UserEntity oldBean : oldInfoEntity) {
                if (bean.userid.equals(oldBean.userid)) {
                    isUserExist = true;
                    break;
                }
            }
            if (!isUserExist) {
                try {
                    // create_time is bound as a string and stored in an INTEGER column.
                    db.execSQL("INSERT INTO user_info (nickname, username, password, userid, iconurl, create_time) VALUES (?, ?, ?, ?, ?, ?)", new String[]{bean.nickname, bean.username, bean.password, bean.userid, bean.iconurl, String.valueOf(bean.create_time)});
                } catch (SQLException e) {
                    ConsoleLogger.printMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * Mutates oldInfoEntity: each new user is appended, and an old entry with the same userid and
     * a smaller create_time is removed first.
     */
    static void mergeUsersIntoRoomTable(SupportSQLiteDatabase db, List<UserEntity> oldInfoEntity, List<UserEntity> newInfoEntity) {
        for (UserEntity newBean : newInfoEntity) {
            int index = -1;
            for (int i = 0; i < oldInfoEntity.size(); i++) {
                UserEntity oldBean = oldInfoEntity.get(i);
                // There is no break, so if several old entries match, the last one is removed.
                if (oldBean.userid.equals(newBean.userid) && oldBean.create_time < newBean.create_time) {
                    index = i;
                }
            }
            if (index != -1) {
                oldInfoEntity.remove(index);
            }
            // Appended even when an old entry with an equal or newer create_time stays, and both
            // copies then reach the insert loop below.
            oldInfoEntity.add(newBean);
        }
        for (UserEntity bean : oldInfoEntity) {
            try {
                // A second row with a userid already inserted breaks the primary key and is
                // skipped, so the first one in list order stays.
                db.execSQL("INSERT INTO user_info_room (nickname, username, password, userid, iconurl, create_time) VALUES (?, ?, ?, ?, ?, ?)", new String[]{bean.nickname, bean.username, bean.password, bean.userid, bean.iconurl, String.valueOf(bean.create_time)});
            } catch (SQLException e) {
                ConsoleLogger.printMessage(e.getMessage());
            }
        }
    }

    /**
     * Shared log tag; RFDatabase uses it for the copy's log lines.
     */
    static final String TAG = "RFDatabase";

    @SuppressLint("Range")
    private static UserEntity toUserEntity(Cursor cursor,boolean isSupportSQLiteDatabase) {
        String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
        String username = cursor.getString(cursor.getColumnIndex("username"));
        String password = cursor.getString(cursor.getColumnIndex("password"));
        String userid = cursor.getString(cursor.getColumnIndex("userid"));
        String iconurl = cursor.getString(cursor.getColumnIndex("iconurl"));
        // Default used when the text value is null or not a number, because Long.parseLong throws
        // NumberFormatException for both.
        long createTime = System.currentTimeMillis();
        if (isSupportSQLiteDatabase){
            String createTimeString = cursor.getString(cursor.getColumnIndex("create_time"));
            Rlog.e("encapsulateUserEntity", "createTimeString=" + createTimeString);
            try {
                createTime = Long.parseLong(createTimeString);
            } catch (NumberFormatException e) {
                ConsoleLogger.printMessage(e.getMessage());
            }
        }else {
            // getLong returns 0 for a NULL value, which the zero check below turns into the
            // current time.
            createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            Rlog.e("encapsulateUserEntity", "createTimeLong=" + createTime);
        }

        UserEntity entity = new UserEntity();
        entity.userid = userid;
        // Missing names become "--" and a missing password or icon becomes an empty string, so
        // only userid can be null.
        entity.username = username == null ? "--" : username;
        entity.nickname = nickname == null ? "--" : nickname;
        entity.password = password == null ? "" : password;
        entity.iconurl = iconurl == null ? "" : iconurl;
        // A stored create_time of 0 is replaced by the current time, so every entity gets a
        // nonzero timestamp.
        entity.create_time = createTime == 0 ? System.currentTimeMillis() : createTime;
        return entity;
    }
}
