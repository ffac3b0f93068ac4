/*
 * Runs two loops on the main thread while the service exists. Every 10 seconds, one loop forwards
 * the VPN state as a JSON map over a binder that onCreate looked up by reflection. It also reports
 * that state through BoosterEngine. Every second, the other loop starts FloatServer when the VPN
 * runs but the float server does not.
 */
package com.baidu.gamebooster.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.floatmenu.BoosterMenu
import com.baidu.gamebooster.floatmenu.server.FloatServer

import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MonitorService : Service() {

    /**
     * Holds the VPN state from the previous pass of the reporting loop, so the loop can see the
     * change from running to stopped.
     */
    private var isRunVpn = false
    private val monitorBinder: MonitorBinder = MonitorBinder()
    private val MSG_FORWARD = 25
    private val SERVICE_6 = "BrivitorRomService"
    private val SERVICE_8 = "business"
    private var msgService: IBinder? = null
    /**
     * Both loops run in this main-thread scope, and cancelling it in onDestroy ends them.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main)

    override fun onBind(intent: Intent): IBinder {
        return monitorBinder
    }

    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("MonitorService", "MonitorService start")
        // On API 27 (O_MR1) the system service named SERVICE_8 is looked up; on every other level,
        // SERVICE_6 is.
        getMsgService(if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) SERVICE_8 else SERVICE_6)
        serviceScope.launch {
            (applicationContext as BoosterApp).callBriviTorInit()
            (applicationContext as BoosterApp).callInit()
            while (true) {
                val tempStatus = isRunVpn
                isRunVpn = BoosterEngine.isVpnRunning()
                val status = if (isRunVpn) 1 else 0
                val timestamp = System.currentTimeMillis()
                val padCode = G.briviTorDeviceId
                val reportMsg = HashMap<String, String>().also { map ->
                    map["status"] = status.toString()
                    map["padCode"] = padCode
                    map["timestamp"] = timestamp.toString()
                    map["type"] = "accelerate"
                }

                // 发送透传消息
                Log.d("MonitorService", "发送vpn信息 isRunVpn = ${isRunVpn} msg = ${reportMsg}")
                // Sends the map as JSON under type 9901, with the receiving service's class name.
                // sendMessage returns without sending if the binder is missing or dead.
                sendMessage(9901, JSONObject.toJSONString(reportMsg), "com.baidu.gamebooster.service.MsgReceiveService")

                // Reports go out while the VPN runs and for one pass after it stops. A change from
                // true to false sends status 0 once; the next false-false pass sends nothing.
                if (isRunVpn || tempStatus) {
                    // This runs in GlobalScope, so cancelling serviceScope does not stop a report
                    // already in flight.
                    GlobalScope.launch(Dispatchers.IO) {
                        val result = BoosterEngine.reportVpnStatus(reportMsg)
                        Log.d("MonitorService", "$result")
                        // A result of 1001 causes exactly one retry after 5 seconds, and the
                        // retry's result is not checked.
                        if (result == 1001) {
                            Log.d("MonitorService", "连接超时, 5s 后重新发送")
                            delay(5000)
                            Log.d("MonitorService", "开始重发")
                            BoosterEngine.reportVpnStatus(reportMsg)
                        }
                    }
                }
                delay(10000)
            }
        }

        serviceScope.launch {
            while (true) {
                val running = BoosterMenu.isFloatServerServiceRunning(this@MonitorService)
                // This local shadows the field, so this loop never changes the reporting loop's
                // state. An exception from isVpnRunning counts as not running.
                var isRunVpn = false
                try {
                    isRunVpn = BoosterEngine.isVpnRunning()
                } catch (e: Exception) {
                }
                // FloatServer is started only when the VPN runs and the float server does not, so
                // this is retried every second until it is running.
                if (!running && isRunVpn) {
                    bind()
                }
                Log.d("******", "MonitorService.running:${running}  isRunVpn:${isRunVpn}")
                delay(1000)
            }
        }
    }

    class MonitorBinder : Binder()

    private fun bind() {
        try {
            startService(Intent(this, FloatServer::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getMsgService(serviceName: String) {
        // An existing binder that is still alive is kept. Only onCreate calls this method, so a
        // failed lookup leaves msgService null for the life of the service.
        if (msgService != null && msgService!!.isBinderAlive) {
            Log.d("MonitorService", "VM has already connected!")
            return
        }

        try {
            val clazz = Class.forName("android.os.ServiceManager") //反射
            Log.d("MonitorService", "ServiceManager reflect success!")
            val method = clazz.getMethod("getService", String::class.java)
            method.isAccessible = true
            Log.d("MonitorService", "get method getService success!")
            // getService is static, so the receiver is null. A null result leaves msgService
            // unchanged.
            val result = method.invoke(null, serviceName)
            if (result != null) {
                msgService = result as IBinder
                Log.d("MonitorService", "get service: $serviceName success!")
            } else {
                Log.d("MonitorService", "get service: $serviceName, NULL!")
            }
        } catch (e: Exception) {
            Log.d("MonitorService", "get message service failed!", e)
        }
    }

    private fun sendMessage(type: Int, message: String, serviceName: String) {
        if (msgService == null || !msgService!!.isBinderAlive) {
            Log.d("MonitorService", "send message but VM is not connected!")
            return
        }

        val data = Parcel.obtain()
        val result = Parcel.obtain()
        try {
            // The payload is an int followed by two strings, and a reader must take them in this
            // order.
            data.writeInt(type)
            data.writeString(message)
            data.writeString(serviceName)
            val ret = msgService!!.transact(MSG_FORWARD, data, result, 0)
            if (ret) {
                Log.i("MonitorService", "send message to VM success!")
            } else {
                Log.w("MonitorService", "send message to VM failed!")
            }
            // The reply is read even when transact returned false. Code 1 is the only one logged
            // as success, and only RemoteException is caught.
            val code = result.readInt()
            if (code == 1) {
                Log.i("MonitorService", "VM sent message to SDK success!")
            } else {
                Log.w("MonitorService", "VM sent message to SDK but failed! result: $code")
            }
        } catch (e: RemoteException) {
            Log.e("MonitorService", "sendMessage exception", e)
        } finally {
            data.recycle()
            result.recycle()
        }

    }
}
