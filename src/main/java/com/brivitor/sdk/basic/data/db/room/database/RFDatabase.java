/*
 * Keeps one process-wide Room database on user.db and, when Room first creates it, copies saved
 * user accounts into Room's table. getInstance builds the database lazily under a class lock, and
 * a Callback's onCreate does the copy through UserDataMigrator. It reads users from user_info in
 * brivitor_room.db and from user_info in user.db itself. It adds Room-only users to the user.db
 * user_info table, then writes the merged list into user_info_room. A SharedPreferences flag and
 * the static migrationDone field keep the copy from being repeated.
 */
package com.brivitor.sdk.basic.data.db.room.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.base.utils.ExceptionLogger;
import com.brivitor.sdk.basic.data.db.TableExistenceChecker;
import com.brivitor.sdk.basic.data.db.room.constant.DbTblName;
import com.brivitor.sdk.basic.data.db.room.dao.UserEntityDao;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.util.ArrayList;
import java.util.List;

/**
 * Room supplies the concrete RFDatabase_Impl at build time; callers only go through getInstance
 * and userDao.
 */
public abstract class RFDatabase extends RoomDatabase {

    /**
     * volatile so the unlocked null check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile RFDatabase instance;
    /**
     * Set before build so the onCreate callback, which has no Context parameter, can open
     * brivitor_room.db and read SharedPreferences.
     */
    private static Context appContext;
    /**
     * Set only when onCreate finishes without an exception, so after a thrown error a later
     * onCreate in the same process tries the copy again.
     */
    private static boolean migrationDone = false;

    public abstract UserEntityDao userDao();

    /**
     * Double-checked locking: only the first caller builds the database, and later calls return
     * the cached instance without locking.
     */
    public static RFDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RFDatabase.class) {
                if (instance == null) {
                    // A failure while building is caught and logged, so this method can return
                    // null and callers must handle that.
                    try {
                        appContext = context.getApplicationContext();
                        ExceptionLogger.logErrorDetail("RFDatabase instance initiation start...", null);
                        // build() does not open the file, so onCreate below runs on first real
                        // access such as a DAO query, not inside getInstance.
                        // fallbackToDestructiveMigration lets a version change drop and recreate
                        // Room's tables instead of failing.
                        instance = Room.databaseBuilder(context.getApplicationContext(), RFDatabase.class, DbTblName.DB_USER)
                                .fallbackToDestructiveMigration()
                                .allowMainThreadQueries()
                                .addCallback(new Callback() {

                                    /**
                                     * All DB table creation has been done when {@code onCreate} is called.
                                     * Do the old user data copy in this situation.
                                     * @param db database
                                     */
                                    @Override
                                    public void onCreate(SupportSQLiteDatabase db) {
                                        super.onCreate(db);
                                        Rlog.e("RFDatabase","execute onCreate");
                                        // Room runs createAllTables before this callback, so
                                        // user_info_room normally exists here already.
                                        if (!migrationDone) {
                                            try {
                                                SharedPreferences sp = appContext.getSharedPreferences("v7_upgrade", Context.MODE_PRIVATE);
                                                // A missing key reads as true, meaning the copy is
                                                // still needed; the code writes false only after it
                                                // has copied at least one user.
                                                boolean needUpgradeUserTable = sp.getBoolean("is_copied_user", true);
                                                if (!needUpgradeUserTable) {
                                                    Rlog.e(UserDataMigrator.TAG, "this is not a new room user, just ignore copy data.");
                                                    migrationDone = true;
                                                    return;
                                                }

                                                //read the users from old user table and room user table
                                                List<UserEntity> savedOldUserInfo = new ArrayList<>();
                                                List<UserEntity> savedUserInRoom = new ArrayList<>();
                                                // openOrCreateDatabase creates an empty
                                                // brivitor_room.db if none exists, so the table
                                                // check below is still needed before reading.
                                                SQLiteDatabase dbRoom = appContext.openOrCreateDatabase(DbTblName.DB_BRIVITOR_ROOM, Context.MODE_PRIVATE, null);
                                                // The file is closed in finally even when the read
                                                // throws, because only the returned list is used
                                                // after this point.
                                                if (dbRoom != null && dbRoom.isOpen()) {
                                                    try {
                                                        boolean roomTableExists = TableExistenceChecker.tableExists(dbRoom, DbTblName.TABLE_USER_INFO);
                                                        if (roomTableExists) {
                                                            Rlog.e(UserDataMigrator.TAG, "room table user_info exists, read data...");
                                                            savedUserInRoom = UserDataMigrator.readRoomUsers(dbRoom);
                                                        }
                                                    } finally {
                                                        dbRoom.close();
                                                    }
                                                }
                                                // db is user.db, which may still hold the user_info
                                                // table from before Room managed this file.
                                                boolean oldTblExist = TableExistenceChecker.tableExists(db, DbTblName.TABLE_USER_INFO);
                                                if (oldTblExist) {
                                                    Rlog.e(UserDataMigrator.TAG, "table old user_info exists, read data...");
                                                    savedOldUserInfo = UserDataMigrator.readOldUsers(db);
                                                } else {
                                                    //create table and insert data there.
                                                    final String sql_create_old_table = "create table if not exists " + DbTblName.TABLE_USER_INFO + " (   userid TEXT not null primary key,   username TEXT,   password TEXT,   iconurl TEXT,   nickname TEXT,   create_time INTEGER not null)";
                                                    // An absent table is created empty so that
                                                    // insertMissingUsers has a target; savedOldUserInfo
                                                    // then stays empty.
                                                    db.execSQL(sql_create_old_table);
                                                }
                                                // When both sources are empty, nothing is written
                                                // and the flag stays true, but migrationDone is
                                                // still set so the check is not repeated in this
                                                // process.
                                                if (savedOldUserInfo.size() != 0 || savedUserInRoom.size() != 0) {

                                                    //create the new user table in this database if absent
                                                    boolean newTblExist = TableExistenceChecker.tableExists(db, DbTblName.TABLE_USER_INFO_ROOM);
                                                    if (!newTblExist) {
                                                        //first upgrade, create table
                                                        Rlog.e(UserDataMigrator.TAG, "table new user_info_room not exists, create...");
                                                        try {
                                                            // These columns match the ones Room validates for
                                                            // user_info_room, so a table created here passes
                                                            // Room's schema check. A failure is only printed,
                                                            // and the later inserts then fail one by one.
                                                            db.execSQL("create table if not exists " + DbTblName.TABLE_USER_INFO_ROOM + " " + "(" + "   iconurl TEXT," + "    nickname TEXT," + "    password TEXT," + "    create_time INTEGER not null," + "    userid TEXT not null primary key," + "    username TEXT" + ") " + "");
                                                        } catch (SQLException e) {
                                                            ConsoleLogger.printMessage(e.getMessage());
                                                        }
                                                    }

                                                    //insert room users missing from the old table
                                                    Rlog.e(UserDataMigrator.TAG, "insertUserIntoOldTable start");
                                                    // Runs before the merge because
                                                    // mergeUsersIntoRoomTable changes savedOldUserInfo
                                                    // in place. Example: old A(t=100) and room A(t=200),
                                                    // B(t=50) insert only B into user_info.
                                                    UserDataMigrator.insertMissingUsers(db, savedOldUserInfo, savedUserInRoom);

                                                    //insert merged users into the new table
                                                    Rlog.e(UserDataMigrator.TAG, "insertIntoNewUserTable start");
                                                    // For the same example, old A is replaced by the
                                                    // newer room A, giving A(t=200) and B(t=50) in
                                                    // user_info_room.
                                                    UserDataMigrator.mergeUsersIntoRoomTable(db, savedOldUserInfo, savedUserInRoom);
                                                    Rlog.e(UserDataMigrator.TAG, "tryCopyOldUserData success");

                                                    //record that the copy is done
                                                    SharedPreferences.Editor editor = appContext.getSharedPreferences("v7_upgrade", Context.MODE_PRIVATE).edit();
                                                    // apply writes asynchronously; the value is already
                                                    // visible to later reads in this process.
                                                    editor.putBoolean("is_copied_user", false);
                                                    editor.apply();
                                                } else {
                                                    Rlog.e(UserDataMigrator.TAG, "read savedOldUserInfo size = 0, return.");
                                                }
                                                migrationDone = true;
                                            } catch (Exception e) {
                                                // Any error in the copy is logged and swallowed, so
                                                // Room still finishes creating the database.
                                                ConsoleLogger.printMessage(e.getMessage());
                                                ExceptionLogger.logError("room onCreate() tryCopyOldUserData  exception: ", e);
                                            }
                                        }
                                    }
                                })
                                .build();
                        ExceptionLogger.logErrorDetail("RFDatabase instance initiation finished...", null);
                    } catch (Exception e) {
                        ConsoleLogger.printMessage(e.getMessage());
                        ExceptionLogger.logErrorDetail("RFDatabase instance initiation exception: ", e);
                    }
                }
            }
        }
        // Null when the build above threw.
        return instance;
    }

}
