/*
 * Serves the category screen with the repository's suspending category list and three event
 * streams, download and add/remove events from BoosterAppRepository and boost events from
 * BoosterEngine. The properties are getters, so each read goes back to the repository or engine.
 */
package com.baidu.gamebooster.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.BoosterAppRepository
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp

class CategoryViewModel(
    private val boosterAppRepository: BoosterAppRepository
) : ViewModel() {

    suspend fun getCategories(): List<AppGroup> {
        return boosterAppRepository.getCategories()
    }

    val appDownloadEvent: LiveData<DownloadApp>
        get() = boosterAppRepository.appDownloadEvent

    val appAddOrRemoveEvent: LiveData<String>
        get() = boosterAppRepository.appAddOrRemoveEvent

    val appBoostEvent: LiveData<BoosterEvent?>
        get() = BoosterEngine.appBoostEvent
}
