/*
 * Room database for the apps table, built by with(). Its update method upserts one row by copying
 * a BaseApp's id, type, last operation time and location into an AppTable.
 */
package com.baidu.gamebooster.boosterengine.data.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.baidu.gamebooster.boosterengine.data.bean.BaseApp

@Database(
        entities = arrayOf(AppTable::class),
        version = 1,
        exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun appDao(): AppDao


    suspend fun update(app: BaseApp) {
        // Apps without a dbID are skipped silently, because the id is the lookup key.
        val id = app.dbID ?: return
        val targetApp: AppTable? = appDao().findAppById(id)
        // With no stored row a new one is inserted. Otherwise the fetched row is changed in place
        // and written back.
        if (targetApp == null) {
            val newApp = AppTable()
            newApp.id = app.dbID
            newApp.appType = app.appType.toString()
            newApp.lastOptTime = app.lastOptTime
            newApp.location = app.currentLocation

            appDao().insert(newApp)
        } else {
            targetApp.id = app.dbID
            targetApp.appType = app.appType.toString()
            targetApp.lastOptTime = app.lastOptTime
            targetApp.location = app.currentLocation
            appDao().update(targetApp)
        }
    }


    companion object {

        fun with(context: Context) =
                Room
                        .databaseBuilder(context.applicationContext, AppDatabase::class.java, "boost-app")
                        .fallbackToDestructiveMigration()
                        .build()
    }
}
