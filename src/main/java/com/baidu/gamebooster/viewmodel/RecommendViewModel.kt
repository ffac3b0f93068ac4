/*
 * Exposes only three event streams for the recommend screen: download and add/remove events from
 * BoosterAppRepository and boost events from BoosterEngine, each read through a getter.
 */
package com.baidu.gamebooster.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.BoosterAppRepository
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp

class RecommendViewModel(
    private val boosterAppRepository: BoosterAppRepository
) : ViewModel() {

    val appDownloadEvent: LiveData<DownloadApp>
        get() = boosterAppRepository.appDownloadEvent

    val appAddOrRemoveEvent: LiveData<String>
        get() = boosterAppRepository.appAddOrRemoveEvent

    val appBoostEvent: LiveData<BoosterEvent?>
        get() = BoosterEngine.appBoostEvent
}
