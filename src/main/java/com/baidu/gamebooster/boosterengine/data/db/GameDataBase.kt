/*
 * Room database for the games table. On first creation its file is filled by copying the bundled
 * asset game.db.
 */
package com.baidu.gamebooster.boosterengine.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.baidu.gamebooster.boosterengine.data.bean.LegalGame

@Database(
        entities = arrayOf(LegalGame::class),
        version = 1,
        exportSchema = false
)
abstract class GameDataBase : RoomDatabase() {

    abstract fun gameDao(): GameDao

    companion object {

        fun with(context: Context) =
                Room
                        .databaseBuilder(context.applicationContext, GameDataBase::class.java, "game")
                        .createFromAsset("game.db")
                        .fallbackToDestructiveMigration()
                        .build()
    }
}
