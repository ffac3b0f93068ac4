/*
 * Delegates to warpFetchBoosterAppsConfig on the shared repository; the returned 1 never reflects
 * its outcome.
 */
package com.baidu.gamebooster.boosterengine

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchBoosterAppsConfig(): Int {
    BoosterEngine.boosterAppRepository.warpFetchBoosterAppsConfig()
    return 1
}
