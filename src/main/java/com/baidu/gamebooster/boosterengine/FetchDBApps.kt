/*
 * Calls warpFetchDBApps on BoosterEngine's shared repository, then returns 1 once it finishes.
 */
package com.baidu.gamebooster.boosterengine

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchDBApps(): Int {
    BoosterEngine.boosterAppRepository.warpFetchDBApps()
    return 1
}
