/*
 * Declares the queries on the saved-account table: all rows with the newest create_time first,
 * insert-or-replace keyed on userid, delete by userid, and single-column updates of create_time or
 * password for one userid.
 */
package com.brivitor.sdk.basic.data.db.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;

import java.util.List;

/**
 * 本地账号表 user_info_room
 */
@Dao
public interface UserEntityDao {

    /**
     * 全部账号，最近登录的在前
     */
    @Query("SELECT * FROM user_info_room ORDER BY create_time DESC")
    List<UserEntity> getAll();

    /**
     * With REPLACE, inserting an account whose userid already exists overwrites the whole row,
     * including create_time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserEntity userEntity);

    @Query("DELETE FROM user_info_room WHERE userid = :userId")
    void deleteById(String userId);

    @Query("UPDATE user_info_room SET create_time = :createTime WHERE userid = :userId")
    void updateCreateTime(String userId, long createTime);

    @Query("UPDATE user_info_room SET password = :password WHERE userid = :userId")
    void updatePassword(String userId, String password);
}
