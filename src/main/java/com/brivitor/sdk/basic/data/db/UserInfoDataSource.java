/*
 * Storage contract for saved login accounts keyed by user id: list all accounts, insert, delete,
 * and update one account's save time or password; every call takes a Context.
 */
package com.brivitor.sdk.basic.data.db;

import android.content.Context;

import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;

import java.util.List;

/**
 * 本地保存的登录账号
 */
public interface UserInfoDataSource {

    /**
     * 全部账号，最近登录的在前
     */
    List<UserEntity> queryUsers(Context context);

    void insertUser(Context context, UserEntity userEntity);

    void deleteUser(Context context, String userId);

    void updateCreateTime(Context context, String userId, long createTime);

    void updatePassword(Context context, String userId, String password);
}
