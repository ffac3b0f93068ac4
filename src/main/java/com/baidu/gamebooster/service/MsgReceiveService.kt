/*
 * Takes raw Binder transactions. For the MSG_TYPE_TRANSPARENT code, it reads an int type and a
 * string and logs them. Any other code goes to the default Binder handling.
 */
package com.baidu.gamebooster.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.util.Log

class MsgReceiveService : Service() {
    val MSG_TYPE_TRANSPARENT = 24
    private val msgRcvBinder: MsgRcvBinder = MsgRcvBinder()

    override fun onBind(p0: Intent?): IBinder? {
        return msgRcvBinder
    }

    inner class MsgRcvBinder : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != MSG_TYPE_TRANSPARENT) {
                return super.onTransact(code, data, reply, flags)
            }

            // The method returns false only if reading the parcel throws. Nothing is ever written
            // to the reply.
            var ret = true
            try {
                val type = data.readInt()
                val msg = data.readString()

                Log.d("MsgReceiveService", "received message from VM, type: $type, message: $msg")
            } catch (e: Exception) {
                Log.e("MsgReceiveService", "handle message from VM exception", e)
                ret = false
            }

            return ret
        }

    }

}
