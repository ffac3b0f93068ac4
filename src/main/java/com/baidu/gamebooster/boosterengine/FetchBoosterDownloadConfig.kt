/*
 * Invokes warpFetchBoosterDownloadConfig on BoosterEngine's repository, returning 1 only if no
 * exception escapes.
 */
package com.baidu.gamebooster.boosterengine

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchBoosterDownloadConfig(): Int {
    BoosterEngine.boosterAppRepository.warpFetchBoosterDownloadConfig()
    return 1
}
