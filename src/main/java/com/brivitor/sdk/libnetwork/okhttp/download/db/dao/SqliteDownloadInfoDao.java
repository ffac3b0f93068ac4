/*
 * Persists download progress records in the downloadinfo table through one app-wide instance. Each
 * operation opens its database handle lazily on first use and is synchronized on the instance, so
 * calls from several download threads run one at a time. Rows are matched by URL, local path and
 * checksum, and a null checksum is stored and matched as an empty string; query and delete also
 * match the user id. Failures are printed rather than thrown, so callers get the input back or a
 * zero count.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.okhttp.download.db.DBHelper;
import com.brivitor.sdk.libnetwork.util.NetLog;

public final class SqliteDownloadInfoDao implements DownloadInfoDao{
    private SQLiteDatabase readDb = null;
    private SQLiteDatabase writeDb = null;
    private DBHelper dbHelper;
    private static final String TABLE_NAME="downloadinfo";


    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile SqliteDownloadInfoDao instance;

    private SqliteDownloadInfoDao(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    /**
     * Double-checked locking on DownloadInfo.class. Only the application context is kept, so no
     * Activity is held, and later calls ignore their context argument.
     */
    public static SqliteDownloadInfoDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadInfo.class) {
                if (instance == null) {
                    instance = new SqliteDownloadInfoDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public final synchronized DownloadInfo queryInfo(DownloadInfo downloadInfo) {
        Cursor cursor = null;
        try {
            if (this.readDb == null) {
                this.readDb = this.dbHelper.getReadableDatabase();
            }

            cursor = this.readDb.query(TABLE_NAME, (String[]) null, "fileUrl = ? and fileLocalPath = ? and md5 = ? and userId = ?", new String[]{downloadInfo.fileUrl, downloadInfo.fileLocalPath, downloadInfo.md5 == null ? "" : downloadInfo.md5, downloadInfo.userId}, (String) null, (String) null, (String) null);

            // Copies each matching row into the passed object, so with several matches the last
            // row's values remain; with none, every field stays as the caller set it.
            while (cursor.moveToNext()) {
                String userId = cursor.getString(cursor.getColumnIndex("userId"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileUrl"));
                String fileLocalPath = cursor.getString(cursor.getColumnIndex("fileLocalPath"));
                String md5 = cursor.getString(cursor.getColumnIndex("md5"));
                long totalLength = cursor.getLong(cursor.getColumnIndex("totalLength"));
                long alreadyLength = cursor.getLong(cursor.getColumnIndex("alreadyLength"));
                downloadInfo.userId = userId;
                downloadInfo.fileUrl = fileUrl;
                downloadInfo.fileLocalPath = fileLocalPath;
                downloadInfo.md5 = md5;
                downloadInfo.totalLength = totalLength;
                downloadInfo.alreadyLength = alreadyLength;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns the same object it was given, also when the query throws.
        return downloadInfo;
    }

    @Override
    public final synchronized void saveInfo(DownloadInfo downloadInfo) {
        ContentValues values = new ContentValues();
        values.put("userId", downloadInfo.userId);
        values.put("fileUrl", downloadInfo.fileUrl);
        values.put("fileLocalPath", downloadInfo.fileLocalPath);
        values.put("md5", downloadInfo.md5 == null ? "" : downloadInfo.md5);
        values.put("totalLength", downloadInfo.totalLength);
        values.put("alreadyLength", downloadInfo.alreadyLength);

        try {
            if (this.writeDb == null) {
                this.writeDb = this.dbHelper.getReadableDatabase();
            }

            // Upsert: first updates rows matching URL, path and checksum, without the user id;
            // only when no row changed is a new one inserted, and a failed insert (-1) is logged.
            int update = this.writeDb.update(TABLE_NAME, values, "fileUrl = ? and fileLocalPath = ? and md5 = ?", new String[]{downloadInfo.fileUrl, downloadInfo.fileLocalPath, downloadInfo.md5 == null ? "" : downloadInfo.md5});
            if (update == 0) {
                if (this.writeDb.insert(TABLE_NAME, (String) null, values) == -1) {
                    NetLog.error("NetworkManager", "insert downloadinfo failed: fileUrl=" + downloadInfo.fileUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final synchronized int deleteInfo(DownloadInfo downloadInfo) {
        // Stays 0 when no row matches or the delete throws; otherwise it holds the number of rows
        // removed.
        int delete = 0;
        try {
            if (this.writeDb == null) {
                this.writeDb = this.dbHelper.getReadableDatabase();
            }

            delete = this.writeDb.delete(TABLE_NAME, "fileUrl = ? and fileLocalPath = ? and md5 = ? and userId = ?", new String[]{downloadInfo.fileUrl, downloadInfo.fileLocalPath, downloadInfo.md5 == null ? "" : downloadInfo.md5, downloadInfo.userId});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return delete;
    }
}
