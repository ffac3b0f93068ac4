/*
 * Opens the system screen-capture permission dialog from a one-pixel top-left activity and hands
 * the result to the static onActivityResult callback. onCreate starts the capture intent with code
 * 1234, and onActivityResult forwards the result code and data, then finishes. On API levels M
 * through Q the window is dimmed while the dialog is open and restored afterwards.
 */
package com.baidu.gamebooster.boostertranslate

import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

class ShowScreenshotActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setGravity(Gravity.LEFT or Gravity.TOP)
        window.attributes.apply {
            x = 0
            y = 0
            width = 1
            height = 1
            window.attributes = this
        }
        try {
            // If the service is missing, the !! throws and the catch finishes the activity without
            // calling the callback.
            val mediaProjectionManager = (getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager)!!
            val captureIntent = mediaProjectionManager.createScreenCaptureIntent()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                setScreenBgDarken()
            }
            startActivityForResult(captureIntent, 1234)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    /**
     * Finishes whenever the activity stops, not only after a result has arrived.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }

    companion object {
        var onActivityResult: ((Int, Intent?) -> Unit)? = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            setScreenBgLight()
        }
        Log.d("######", "resultCode:" + resultCode + ", data:" + data)
        if (requestCode == 1234) {
            onActivityResult?.invoke(resultCode, data)
         }
        finish()
    }

    private fun setScreenBgDarken() {
        val params: WindowManager.LayoutParams = window.attributes
        // Alpha 0.4 makes this window partly transparent, and dimAmount 0.4 darkens what lies
        // behind it once FLAG_DIM_BEHIND is set.
        params.alpha = 0.4f
        params.dimAmount = 0.4f
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun setScreenBgLight() {
        val lp: WindowManager.LayoutParams = window.attributes
        lp.alpha = 1f
        // dimAmount 1 is full dimming, but it has no effect once FLAG_DIM_BEHIND is cleared below.
        lp.dimAmount = 1f
        window.attributes = lp
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }
}
