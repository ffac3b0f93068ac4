/*
 * Delegates to warpFetchBoosterRunningConfig on BoosterEngine's repository; the returned 1 carries
 * no result data.
 */
package com.baidu.gamebooster.boosterengine

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchBoosterRunningConfig(): Int {
    BoosterEngine.boosterAppRepository.warpFetchBoosterRunningConfig()
    return 1
}
