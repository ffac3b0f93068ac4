package com.brivitor.sdk.basic.data.db.room.constant;

/**
 * TABLE_USER_INFO names the old user table in user.db and also the table read from
 * brivitor_room.db. TABLE_USER_INFO_ROOM is the table Room itself manages in user.db.
 */
public class DbTblName {
    /**
     * Room 管理board表名称
     */
    public static final String TABLE_CLIPBOARD = "clipboard";

    public static final String TABLE_PHONE_HISTORY = "phone_history";

    public static final String TABLE_UPLOAD_FILE = "uploadingfile";

    public static final String TABLE_UPLOAD_ONE_DAY_FILE = "uploadOneDayFile";

    public static final String DB_UPLOAD_FILE = "uploadfile.db";

    public static final String DB_USER = "user.db";

    public static final String DB_BRIVITOR_ROOM = "brivitor_room.db";

    public static final String TABLE_USER_INFO = "user_info";

    public static final String TABLE_USER_INFO_ROOM = "user_info_room";

    public static final String DB_UPLOAD_APK = "uploadApk.db";

    public static final String TABLE_UPLOAD_APK = "uploadApk";

    public static final String DB_APK_DETAIL = "brivitorClient.db";

    public static final String TABLE_APK_DETAIL = "AppBean";

    public static final String DB_UPLOAD_FAILURE = "uploadFailure.db";

    public static final String TABLE_REQUEST_TIME = "RequestTimeEntity";
}
