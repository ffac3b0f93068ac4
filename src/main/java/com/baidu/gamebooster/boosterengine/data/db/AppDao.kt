/*
 * Room access to the apps table, with suspend calls to read all rows or one row by id, and to
 * insert, delete or update an AppTable row.
 */
package com.baidu.gamebooster.boosterengine.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface AppDao {

    @Query("SELECT * FROM apps")
    suspend fun getAll(): List<AppTable>

    /**
     * Returns null when no row has this id, and AppDatabase.update uses that to choose insert or
     * update.
     */
    @Query("SELECT * FROM apps where id = :id")
    suspend fun findAppById(id: String): AppTable?

    @Insert
    suspend fun insert(app: AppTable)

    @Delete
    suspend fun delete(app: AppTable)

    @Update
    suspend fun update(app: AppTable)

}
