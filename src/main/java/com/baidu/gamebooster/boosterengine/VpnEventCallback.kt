/*
 * Turns one Tornado SDK event into the result of a suspended call. The waiting caller passes in
 * its Continuation, and onEvent resumes it with the matching BoosterEvent. Each handled event is
 * also posted to BoosterEngine.appBoostEvent. It then updates the stored boost start time of the
 * current app.
 */
package com.baidu.gamebooster.boosterengine

import android.util.Log
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.yunjiasu.tornadosdk.Tornado
import com.baidu.yunjiasu.tornadosdk.TornadoCallback
import com.baidu.yunjiasu.tornadosdk.TornadoEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 *@ClassName: VpnEventCallback
 *@Describe: VPN 事件监听
 **/
class VpnEventCallback(private val continuation: Continuation<BoosterEvent>) :
    TornadoCallback<TornadoEvent> {

    override fun onEvent(t: TornadoEvent) {
        Log.d("@@@@@@@", "fuck:$t")
        // The callback is swapped out before anything is handled and restored only for events
        // not listed below, so this instance reacts to at most one listed event, and the
        // continuation, which may only be resumed once, is not resumed again by later events.
        Tornado.setCallback(BoosterEngine.emptyBoosterCB)
        // VPN_ERROR and ERR_START_FAILED both map to BOOSTER_START_FAIL_NET, so the caller cannot
        // tell them apart.
        when (t) {
            TornadoEvent.VPN_ERROR -> {
                BoosterEngine.appBoostEvent.postValue(BoosterEvent.BOOSTER_START_FAIL_NET)
                continuation.resume(BoosterEvent.BOOSTER_START_FAIL_NET)
                // Every listed outcome except T2T_STARTED writes 0, which clears the current app's
                // boost start time.
                BoosterEngine.boosterAppRepository.setCurrentBoosterAppBoostTime(0)
            }
            TornadoEvent.ERR_START_FAILED -> {
                BoosterEngine.appBoostEvent.postValue(BoosterEvent.BOOSTER_START_FAIL_NET)
                continuation.resume(BoosterEvent.BOOSTER_START_FAIL_NET)
                BoosterEngine.boosterAppRepository.setCurrentBoosterAppBoostTime(0)
            }
            TornadoEvent.VPN_EXIT -> {
                BoosterEngine.appBoostEvent.postValue(BoosterEvent.VPN_EXIT)
                continuation.resume(BoosterEvent.VPN_EXIT)
                BoosterEngine.boosterAppRepository.setCurrentBoosterAppBoostTime(0)
            }
            TornadoEvent.T2T_STARTED -> {
                BoosterEngine.appBoostEvent.postValue(BoosterEvent.BOOSTER_START_OK)
                continuation.resume(BoosterEvent.BOOSTER_START_OK)
                // Only a successful start records a time: the wall-clock milliseconds at the
                // moment T2T_STARTED arrives.
                BoosterEngine.boosterAppRepository.setCurrentBoosterAppBoostTime(System.currentTimeMillis())
            }
            TornadoEvent.T2T_STOPPED -> {
                BoosterEngine.appBoostEvent.postValue(BoosterEvent.BOOSTER_STOP_OK)
                continuation.resume(BoosterEvent.BOOSTER_STOP_OK)
                BoosterEngine.boosterAppRepository.setCurrentBoosterAppBoostTime(0)
            }
            TornadoEvent.ERR_USER_LOGIN_ON_ANOTHER_DEVICE -> {
                Log.d("@@@@@@@", "TRD_STOP_USER_ON_ANOTHER")
                BoosterEngine.appBoostEvent.postValue(BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER)
                continuation.resume(BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER)
                BoosterEngine.boosterAppRepository.setCurrentBoosterAppBoostTime(0)
            }
            TornadoEvent.ERR_USER_NO_BALANCE -> {
                BoosterEngine.appBoostEvent.postValue(BoosterEvent.ERR_NO_BALANCE)
                continuation.resume(BoosterEvent.ERR_NO_BALANCE)
                BoosterEngine.boosterAppRepository.setCurrentBoosterAppBoostTime(0)
            }
            else -> {
                // Unlisted events register this same instance again, so it keeps waiting and the
                // continuation stays suspended until a listed event arrives.
                Tornado.setCallback(this)
            }
        }
    }

    /**
     * Error codes are ignored. This instance stays registered and the continuation is not resumed
     * here.
     */
    override fun onError(code: Long) {
    }

}
