/*
 * Forwards to warpFetchBoosterLocationCNConfig on the shared repository and reports a constant 1
 * afterwards.
 */
package com.baidu.gamebooster.boosterengine

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchBoosterLocationCNConfig(): Int {
    BoosterEngine.boosterAppRepository.warpFetchBoosterLocationCNConfig()
    return 1
}
