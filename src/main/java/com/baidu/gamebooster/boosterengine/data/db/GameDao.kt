/*
 * Read-only Room access to the games table: list every LegalGame, or look one up by package name,
 * getting null when absent.
 */
package com.baidu.gamebooster.boosterengine.data.db

import androidx.room.Dao
import androidx.room.Query

import com.baidu.gamebooster.boosterengine.data.bean.LegalGame

@Dao
interface GameDao {

    @Query("SELECT * FROM games")
    suspend fun getAll(): List<LegalGame>

    @Query("SELECT * FROM games where package_name =:packageName")
    suspend fun findAppByPackageName(packageName: String): LegalGame?
}
