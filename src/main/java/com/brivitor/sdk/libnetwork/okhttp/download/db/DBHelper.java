/*
 * Creates and opens the SQLite database that keeps download progress, one row per file with owner,
 * URL, local path, checksum and byte counts.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SqliteHelper
 *
 */

public class DBHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME="downloadinfo";

    public DBHelper(Context context) {
        // Database file name and schema version 1.
        super(context, "libnetwork.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // IF NOT EXISTS keeps this harmless when the table already exists; SQL errors are only
            // printed.
            sqLiteDatabase.execSQL(" CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(_id integer primary key autoincrement, userId text, fileUrl text, fileLocalPath text, md5 text, totalLength integer, alreadyLength integer)");
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
