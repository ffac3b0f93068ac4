/*
 * Serves the ranks screen with the repository's suspending ranked groups and three event streams,
 * download and add/remove events from BoosterAppRepository and boost events from BoosterEngine.
 * The properties are getters, so each read goes back to the source.
 */
package com.baidu.gamebooster.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.BoosterAppRepository
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp

class RanksViewModel(
    private val boosterAppRepository: BoosterAppRepository
) : ViewModel() {

    suspend fun getRanks(): List<AppGroup> {
        return boosterAppRepository.getRanks()
    }

    val appDownloadEvent: LiveData<DownloadApp>
        get() = boosterAppRepository.appDownloadEvent

    val appAddOrRemoveEvent: LiveData<String>
        get() = boosterAppRepository.appAddOrRemoveEvent

    val appBoostEvent: LiveData<BoosterEvent?>
        get() = BoosterEngine.appBoostEvent
}
