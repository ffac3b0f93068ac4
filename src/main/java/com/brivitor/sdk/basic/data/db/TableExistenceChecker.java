/*
 * Tells whether a table with a given name exists by counting matching rows in sqlite_master, with
 * one overload for a framework SQLiteDatabase and one for an androidx SupportSQLiteDatabase.
 */
package com.brivitor.sdk.basic.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 查询 sqlite_master 判断表是否存在
 */
public final class TableExistenceChecker {
    /**
     * The name is bound as a parameter and compared with =; the type filter leaves out views,
     * indexes and triggers that share the name.
     */
    private static final String SQL = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?";

    private TableExistenceChecker() {
    }

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        try (Cursor cursor = db.rawQuery(SQL, new String[]{tableName})) {
            // count(*) always returns one row; try-with-resources closes the cursor on every path,
            // including exceptions.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    public static boolean tableExists(SupportSQLiteDatabase db, String tableName) {
        try (Cursor cursor = db.query(SQL, new Object[]{tableName})) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }
}
