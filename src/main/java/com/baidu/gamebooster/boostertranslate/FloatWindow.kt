/*
 * Holds a single floating overlay built from the translate layout and forwards show, hide,
 * animation, result and release calls to it. init must run first, because until it builds the
 * helper every other method does nothing through its null-safe call. The overlay appears one
 * second after init, and a denied overlay permission triggers another permission request.
 */
package com.baidu.gamebooster.boostertranslate

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.util.Log
import android.view.View
import com.yy.floatserver.FloatClient
import com.yy.floatserver.FloatHelper
import com.yy.floatserver.IFloatPermissionCallback

object FloatWindow {
    private var floatHelper: FloatHelper? = null

    fun init(activity: Activity, onClickListener: View.OnClickListener) {
        val view = View.inflate(activity, R.layout.layout_translate_float, null)
        floatHelper =  FloatClient.Builder()
            .with(activity)
            .addView(view)
            .enableDefaultPermissionDialog(true)
            .addPermissionCallback(object : IFloatPermissionCallback {
                override fun onPermissionResult(granted: Boolean) {
                    Log.d("######", "granted:" + granted)
                    if (!granted) {
                        floatHelper!!.requestPermission()
                    }
                }
            })
            .setOnClick(onClickListener)
            .build()
        // Handler() binds to the calling thread's Looper, so init has to be called on a thread
        // that has one, such as the main thread.
        Handler().postDelayed(Runnable {
            floatHelper!!.show()
        }, 1000)

    }

    fun hide () {
        floatHelper?.dismiss()
    }

    fun show () {
        floatHelper?.show()
    }

    fun startAnim () {
        floatHelper?.startAnim()
    }

    fun stopAnim() {
        floatHelper?.stopAnim()
    }

    fun scaleAnim() {
        floatHelper?.scaleAnim()
    }

    fun setTranslateResult (result: TranslateResult, bitmap: Bitmap) {
        floatHelper?.setTranslateResult(result, bitmap)
    }

    fun release () {
        floatHelper?.release()
    }

    fun errorAnim () {
        floatHelper?.errorAnim()
    }
}
