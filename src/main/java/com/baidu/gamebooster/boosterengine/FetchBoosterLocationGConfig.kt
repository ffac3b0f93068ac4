/*
 * Forwards to warpFetchBoosterLocationGConfig on the shared repository and reports a constant 1
 * afterwards.
 */
package com.baidu.gamebooster.boosterengine

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchBoosterLocationGConfig(): Int {
    BoosterEngine.boosterAppRepository.warpFetchBoosterLocationGConfig()
    return 1
}
