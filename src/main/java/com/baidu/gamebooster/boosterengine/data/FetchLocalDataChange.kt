/*
 * Rebuilds the shared AppCache from two sources: the apps installed on the device and every row of
 * the app table. Each source is loaded by its own coroutine, and AppCache.make is then called with
 * the context.
 */
package com.baidu.gamebooster.boosterengine.data

import android.util.Log
import com.baidu.gamebooster.boosterengine.data.BoosterAppRepository.AppCache
import com.baidu.gamebooster.boosterengine.data.sourcedata.InstalledAppDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.withLock

/**
 * Reloads installed apps and database apps into AppCache in parallel, holding the data mutex.
 */
suspend fun CoroutineScope.fetchLocalDataChangeTask(repository: BoosterAppRepository) =
    AppCache.dataMutex.withLock {
        Log.d("#####", "fetchLocalDataChange start")
        // Each task clears its map before refilling it, so apps that were removed do not linger.
        // It returns 1 once it is done.
        val task1 = async {
            val tt = System.currentTimeMillis()
            AppCache.installedApps.clear()
            AppCache.installedApps.putAll(InstalledAppDataSource.fetchAllDeviceApps(repository.context, false))
            Log.d("@@@@@@", "fetchAllDeviceApps:" + (System.currentTimeMillis() - tt))
            return@async 1
        }

        val task2 = async {
            val tt = System.currentTimeMillis()
            AppCache.dbApps.clear()
            val appDao = repository.appDatabase.appDao()
            appDao.getAll().forEach {
                // Rows are keyed by id, which is asserted non-null. A null id throws, and await
                // rethrows that failure.
                AppCache.dbApps[it.id!!] = it
            }
            Log.d("@@@@@@", "appDao:" + (System.currentTimeMillis() - tt))
            return@async 1
        }
        val tt = System.currentTimeMillis()
        val res1 = task1.await()
        val res2 = task2.await()
        // Both tasks return 1, so the sum is always 2, and make runs whenever neither await
        // throws.
        if (res1 + res2 == 2) {
            AppCache.make(repository.context)
        }
        Log.d("@@@@@@", "all:" + (System.currentTimeMillis() - tt))
        Log.d("#####", "fetchLocalDataChange end")
    }
