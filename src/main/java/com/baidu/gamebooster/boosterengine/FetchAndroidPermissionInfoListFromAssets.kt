/*
 * Runs warpFetchAndroidPermissionInfoListFromAssets on BoosterEngine's repository and returns a
 * fixed 1 once that call completes.
 */
package com.baidu.gamebooster.boosterengine

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fetchAndroidPermissionInfoListFromAssets(): Int {
    BoosterEngine.boosterAppRepository.warpFetchAndroidPermissionInfoListFromAssets()
    return 1
}
