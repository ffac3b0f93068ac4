/*
 * Calls warpFetchAllDeviceApps on BoosterEngine's shared repository, then always returns 1.
 */
package com.baidu.gamebooster.boosterengine

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchAllDeviceApps(): Int {
    BoosterEngine.boosterAppRepository.warpFetchAllDeviceApps()
    return 1
}
