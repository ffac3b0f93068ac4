/*
 * Turns incoming broadcasts into updates of RuntimeInfo and calls to Tornado.eventCallback.
 * onReceive first checks whether the action is one of the values in T2tActions.actions. If so,
 * handleT2tIntent copies the TRD_STRING extra into the matching RuntimeInfo field, and state
 * actions go on to handleT2tState, which maps numeric state codes to TornadoEvent values. Other
 * actions come from the VPN service: a false state binds Tornado and reports a start, while error
 * and exit set RuntimeInfo.state directly and report an event.
 */
package com.baidu.yunjiasu.tornadosdk

import tornado.core.runtime.data.RuntimeInfo
import tornado.core.runtime.data.T2tActions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.concurrent.TimeUnit

class TornadoBroadcast : BroadcastReceiver() {
    companion object {
        @JvmField
        var appContext: Context? = null

        fun handleT2tIntent(intent: Intent) {
            LogTo.d("TornadoBroadcast", "onReceive(): [T2T] ${intent.action}")

            // The !! throws if the extra is absent, so every T2T broadcast must carry TRD_STRING.
            val extraValue = intent.getStringExtra("TRD_STRING")!!
            // Parsed once for all numeric actions. Non-numeric text gives null, so "abc" on the
            // error-code action stores null, while "20003" stores 20003L.
            val _errorCode = extraValue.toLongOrNull()

            when (intent.action) {
                "com.baidu.yunjiasu.tornadosdk.t2t.RTI_STATE" -> {
                    // Returns early because the state path parses the value itself and dispatches
                    // its own events.
                    handleT2tState(extraValue)
                    return
                }

                "com.baidu.yunjiasu.tornadosdk.t2t.RTI_ERROR_CODE" -> {
                    LogTo.e("TornadoBroadcast", "Get error code: $_errorCode")
                    RuntimeInfo.errorCode = _errorCode
                }

                "com.baidu.yunjiasu.tornadosdk.t2t.RTI_GAME_ID" -> RuntimeInfo.gameId = extraValue
                "com.baidu.yunjiasu.tornadosdk.t2t.RTI_GAME_PACKAGE_NAME" -> RuntimeInfo.gamePackageName = extraValue
                "com.baidu.yunjiasu.tornadosdk.t2t.RTI_GAME_REGION" -> RuntimeInfo.gameRegion = extraValue
                "com.baidu.yunjiasu.tornadosdk.t2t.RTI_DATA_LOSS" -> RuntimeInfo.dataLoss = _errorCode
                "com.baidu.yunjiasu.tornadosdk.t2t.RTI_DATA_LATENCY" -> RuntimeInfo.dataLatency = _errorCode
                "com.baidu.yunjiasu.tornadosdk.t2t.RTI_DATA_OPTIMIZERATE" -> RuntimeInfo.dataOptimizeRate = _errorCode
                else -> return
            }
        }

        fun handleT2tState(data: String) {
            LogTo.d("TornadoBroadcast", "onReceive(): [T2T][STATE] $data")

            // A non-numeric value stores null in RuntimeInfo.state and reaches the else branch, so
            // no event fires.
            val state = data.toLongOrNull()
            RuntimeInfo.state = state

            when (state) {
                // No event for these states
                200L, 201L -> {}
                // Start failed state
                202L -> {
                    val event = TornadoEvent.ERR_START_FAILED
                    LogTo.i("Tornado", "[EVENT] $event")
                    // With no callback registered, the event is only logged; the same holds for
                    // every dispatch below.
                    Tornado.eventCallback?.onEvent(event)
                }
                300L -> {}
                // Start state
                301L -> {
                    val event = TornadoEvent.T2T_STARTED
                    LogTo.i("Tornado", "[EVENT] $event")
                    Tornado.eventCallback?.onEvent(event)
                }
                // Start failed, reason taken from the last error code
                302L -> {
                    // Depends on an earlier error-code broadcast. For example, error code "20003"
                    // followed by state "302" gives ERR_USER_NO_BALANCE, while any other or null
                    // code gives ERR_START_FAILED.
                    when (RuntimeInfo.errorCode) {
                        20003L -> {
                            // User's balance is not enough
                            val event = TornadoEvent.ERR_USER_NO_BALANCE
                            LogTo.i("Tornado", "[EVENT] $event")
                            Tornado.eventCallback?.onEvent(event)
                        }

                        else -> {
                            // Tornado start failed
                            val event = TornadoEvent.ERR_START_FAILED
                            LogTo.i("Tornado", "[EVENT] $event")
                            Tornado.eventCallback?.onEvent(event)
                        }
                    }
                }
                400L -> {}
                // Stopped state
                401L -> {
                    val event = TornadoEvent.T2T_STOPPED
                    LogTo.i("Tornado", "[EVENT] $event")
                    Tornado.eventCallback?.onEvent(event)
                }
                402L -> {}
                // User login on another device state
                403L -> {
                    // Other device is using Tornado
                    val event = TornadoEvent.ERR_USER_LOGIN_ON_ANOTHER_DEVICE
                    LogTo.i("Tornado", "[EVENT] $event")
                    Tornado.eventCallback?.onEvent(event)
                }
                // Unknown state
                else -> {}
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) {
            return
        }

        // The !! throws on an intent without an action. Matching uses the T2tActions values, but
        // dispatch uses the literal strings in handleT2tIntent, so a listed action with no branch
        // there is ignored.
        if (T2tActions.actions.values.contains(intent.action!!)) {
            handleT2tIntent(intent)
            return
        }

        LogTo.d("TornadoBroadcast", "onReceive(): ${intent.action}")

        when (intent.action) {
            "com.baidu.yunjiasu.tornadosdk.vpnservice.STATE" -> {
                LogTo.i("TornadoBroadcast", "+++ Find [TornadoVpnService] +++")
                // A missing extra counts as false, which takes the bind-and-start path below.
                val state = intent.getBooleanExtra("TRD_BOOL", false)

                LogTo.i("Tornado", "-- onReceiveVpn(): $state")

                if (!state) {
                    Tornado.bind() //bind with Tornado

                    // Delay and notify T2T Start
                    TimeUnit.MILLISECONDS.sleep(100)
                    // Sent only after bind() returns and the calling thread has slept 100 ms.
                    val event = TornadoEvent.T2T_STARTED
                    LogTo.i("Tornado", "[EVENT] $event")
                    Tornado.eventCallback?.onEvent(event)
                }
            }

            // Handle VPN error/exit broadcast
            "com.baidu.yunjiasu.tornadosdk.vpnservice.ERROR" -> {
                // Uses the same code handleT2tState treats as a failed start, but only VPN_ERROR
                // is reported here; no T2T event fires.
                RuntimeInfo.state = 302L
                val event = TornadoEvent.VPN_ERROR
                LogTo.i("Tornado", "[EVENT] $event")
                Tornado.eventCallback?.onEvent(event)
            }
            "com.baidu.yunjiasu.tornadosdk.vpnservice.EXIT" -> {
                // Uses the code handleT2tState treats as stopped, yet reports VPN_EXIT instead of
                // T2T_STOPPED.
                RuntimeInfo.state = 401L
                val event = TornadoEvent.VPN_EXIT
                LogTo.i("Tornado", "[EVENT] $event")
                Tornado.eventCallback?.onEvent(event)
            }
        }
    }
}
