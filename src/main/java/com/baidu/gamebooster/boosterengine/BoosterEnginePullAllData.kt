/*
 * Loads app-list, option, feature and cache data in parallel from the repositories while holding
 * the repository data mutex, then logs how long the combined wait took.
 */
package com.baidu.gamebooster.boosterengine

import android.util.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.withLock

internal suspend fun BoosterEngine.pullAllData() = coroutineScope {
    try {
        // Other code that locks the same mutex waits until all nine pulls have finished.
        BoosterEngine.boosterAppRepository.dataMutex().withLock {
            // Each async starts at once, so the pulls run concurrently inside this scope.
            val taskList = listOf(
                async { boosterAppRepository.pullAppList(context) },
                async { boosterOptionRepository.pullLocalOption(context) },
                async { boosterOptionRepository.pullCloudOption(context) },
                async { boosterOptionRepository.pullCacheCaches(context) },
                async { boosterOptionRepository.pullCloudFeatures(context) },
                async { boosterOptionRepository.pullLocalFeatures(context) },
                async { boosterOptionRepository.pullCacheFeatures(context) },
                async { boosterOptionRepository.pullGamePropCache(context) },
                async { boosterOptionRepository.pullGlobalOption(context) },
            )

            var startTime = System.currentTimeMillis()
            // Awaiting in list order still finishes only after the slowest pull.
            val result = taskList.map {
                it.await()
            }.sum()
            Log.d("@@@@@@", "pullAllData:all:${(System.currentTimeMillis() - startTime)}")

        }
    } catch (e: Exception) {
        // Exceptions caught here are printed rather than rethrown.
        e.printStackTrace()
    }
}
