/*
 * Binds to the FloatServer service and forwards show and hide requests to the binder that the
 * connection delivers. bind must run first: until onServiceConnected stores the binder, show and
 * dismiss do nothing and isServiceConnected returns false. releaseResource hides the menu, unbinds
 * and stops the service.
 */
package com.baidu.gamebooster.floatmenu.server

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

class FloatManager constructor( private val context: Context) {
    /**
     * Set only by onServiceConnected; while it is null, calls are silently dropped.
     */
    private var floatBinder: FloatServer.FloatBinder? = null

    private var serviceConnection: FloatServiceConnection? = null

    inner class FloatServiceConnection : ServiceConnection {
        override fun onServiceDisconnected(componentName: ComponentName) {

        }

        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast throws unless the service returns a FloatServer.FloatBinder.
            floatBinder = iBinder as FloatServer.FloatBinder
            Log.d("*****","FloatServiceConnection.onServiceConnected:"+floatBinder)
        }
    }

    init {
        serviceConnection = FloatServiceConnection()
    }

    fun bind(){
        try {
            var intent = Intent(context, FloatServer::class.java)
            // BIND_AUTO_CREATE creates the service if needed; a false result means no binding was
            // made.
            var result = context.bindService(intent, serviceConnection!!,Context.BIND_AUTO_CREATE)
            Log.d("*****","FloatManager.bind:$result")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun show() {
        floatBinder?.let {
            it.show()
        }
    }

    fun dismiss() {
        floatBinder?.let {
            it.hide()
        }
    }

    fun releaseResource() {
        floatBinder?.let {
            it.hide()
        }
        serviceConnection?.let {
            context.unbindService(it)
        }
        try {
            var intent = Intent(context, FloatServer::class.java)
            // Stopping after unbinding also ends a service that was separately started.
            context.stopService(intent)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun isServiceConnected(): Boolean {
        return floatBinder != null
    }
}
