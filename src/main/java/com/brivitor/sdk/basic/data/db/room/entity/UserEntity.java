/*
 * Room row for one saved account, keyed by the non-null userid, holding a name, password, icon
 * address, nickname and a create_time in milliseconds.
 */
package com.brivitor.sdk.basic.data.db.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.brivitor.sdk.basic.data.db.room.constant.DbTblName;

/**
 * 本地保存的登录账号。password 为 StringHelper.convertMD5 变换后的密码。
 */
@Entity(tableName = DbTblName.TABLE_USER_INFO_ROOM)
public class UserEntity {

    @ColumnInfo(name = "username")
    public String username;

    @ColumnInfo(name = "password")
    public String password;

    /**
     * The primary key defaults to an empty string so it is never null on a fresh instance;
     * inserting another row with the same userid replaces the stored one.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "userid")
    public String userid = "";

    @ColumnInfo(name = "iconurl")
    public String iconurl;

    @ColumnInfo(name = "nickname")
    public String nickname;

    /**
     * Set to System.currentTimeMillis by the three-argument constructor; newest-first listing
     * sorts on this column.
     */
    @ColumnInfo(name = "create_time")
    public long create_time;

    public UserEntity() {
    }

    /**
     * 新登录的账号，保存时间为当前时间
     */
    @Ignore
    public UserEntity(@NonNull String userid, String username, String password) {
        this.userid = userid;
        this.username = username;
        this.password = password;
        this.create_time = System.currentTimeMillis();
    }
}
