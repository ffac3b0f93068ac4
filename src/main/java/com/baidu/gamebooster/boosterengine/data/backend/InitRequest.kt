package com.baidu.gamebooster.boosterengine.data.backend

/**
 * Suspends while the user system service's init call runs, so it must be called from a coroutine.
 */
internal suspend fun initRequest() {
    val gameBoosterService: Backend.UserSystemService = Backend.userSystemService
    gameBoosterService.init()
}
