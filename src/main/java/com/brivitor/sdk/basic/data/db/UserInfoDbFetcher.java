/*
 * Implements the account store by fetching the RFDatabase singleton on every call and passing the
 * work to its UserEntityDao. When getInstance gives null, a query returns a new empty list and
 * each write returns without effect, so callers cannot tell a database that failed to open from an
 * empty one. Nothing is cached between calls.
 */
package com.brivitor.sdk.basic.data.db;

import android.content.Context;

import com.brivitor.sdk.basic.data.db.room.dao.UserEntityDao;
import com.brivitor.sdk.basic.data.db.room.database.RFDatabase;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号保存在 Room 数据库 user.db 的 user_info_room 表。数据库打不开时查询为空、写入忽略。
 */
public final class UserInfoDbFetcher implements UserInfoDataSource {

    /**
     * Returns null when there is no database instance; each public method checks for that before
     * it uses the DAO.
     */
    private static UserEntityDao dao(Context context) {
        RFDatabase database = RFDatabase.getInstance(context);
        return database == null ? null : database.userDao();
    }

    @Override
    public List<UserEntity> queryUsers(Context context) {
        UserEntityDao dao = dao(context);
        // Without a database a fresh, mutable ArrayList is returned, never null.
        return dao == null ? new ArrayList<>() : dao.getAll();
    }

    @Override
    public void insertUser(Context context, UserEntity userEntity) {
        UserEntityDao dao = dao(context);
        if (dao != null) {
            // An account whose userid is already stored replaces the existing row, because the DAO
            // inserts with REPLACE.
            dao.insert(userEntity);
        }
    }

    @Override
    public void deleteUser(Context context, String userId) {
        UserEntityDao dao = dao(context);
        if (dao != null) {
            dao.deleteById(userId);
        }
    }

    @Override
    public void updateCreateTime(Context context, String userId, long createTime) {
        UserEntityDao dao = dao(context);
        if (dao != null) {
            dao.updateCreateTime(userId, createTime);
        }
    }

    @Override
    public void updatePassword(Context context, String userId, String password) {
        UserEntityDao dao = dao(context);
        if (dao != null) {
            dao.updatePassword(userId, password);
        }
    }
}
