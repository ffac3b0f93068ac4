/*
 * Lazily builds one shared BoosterAppRepository and wires in a database, a downloader and a user
 * data source, all created from the first caller's Context.
 */
package com.baidu.gamebooster.boosterengine.data.base

import android.content.Context
import com.baidu.gamebooster.boosterengine.data.BoosterAppRepository
import com.baidu.gamebooster.boosterengine.data.db.AppDatabase
import com.baidu.gamebooster.boosterengine.data.sourcedata.UserDataSource
import com.baidu.gamebooster.boosterengine.download.Downloader

object ServiceLocator {

    private val lock = Any()
    private var boosterAppRepository: BoosterAppRepository? = null

    fun provideBoosterAppRepository(context: Context): BoosterAppRepository {
        // The lock stops concurrent first calls from each building a repository; later calls
        // ignore their context argument and get the same instance.
        synchronized(lock) {
            if (boosterAppRepository == null) {
                val appDatabase = AppDatabase.with(context)
                val downloader = Downloader.with(context)
                val userManager = UserDataSource(context)
                boosterAppRepository = BoosterAppRepository(context, downloader, appDatabase, userManager)
            }

            return boosterAppRepository as BoosterAppRepository
        }
    }

}
