/*
 * Captures the screen as a Bitmap through the screenshotty library and turns its callback-based
 * result into a suspend function. init stores the activity and builds the manager, and setData
 * passes on the screen-capture permission result. Both must happen before makeScreenshot, whose !!
 * calls throw otherwise. Only one subscription is kept, so a new capture disposes the previous
 * one, and onDestroy disposes the last.
 */
package com.baidu.gamebooster.boostertranslate

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import screenshotty.ScreenshotBitmap
import screenshotty.ScreenshotManager
import screenshotty.ScreenshotManagerBuilder
import screenshotty.ScreenshotResult

object ScreenCapture {
    private var activity: Activity? = null
    private var screenshotManager: ScreenshotManager? = null
    private var subscription: ScreenshotResult.Subscription?  = null

    fun init (activity: Activity) {
        ScreenCapture.activity = activity
        // 1234 is the request code that ShowFloatingViewActivity and ShowScreenshotActivity check
        // in onActivityResult.
        screenshotManager = ScreenshotManagerBuilder(activity).withPermissionRequestCode(1234).build()
    }

    fun setData (data: Intent) {
        screenshotManager!!.setData(data)
    }

    suspend fun makeScreenshot(): Bitmap? = suspendCoroutine { continuation ->
        // Guards against resuming the continuation more than once
        var isReturn = false
        subscription?.dispose()
        // The request starts on the UI thread, and the coroutine stays suspended until the success
        // or error callback resumes it.
        activity!!.runOnUiThread {
            subscription?.dispose()
            subscription = screenshotManager!!.makeScreenshot().observe(
                { screenshot ->
                    val bitmap = (screenshot as ScreenshotBitmap).bitmap
                    if (!isReturn) {
                        continuation.resume(bitmap)
                    }
                    isReturn = true
                },
                {throwable ->
                    Log.d("#####", throwable.message ?: "")
                    if (!isReturn) {
                        // Failures resume with null instead of throwing, so callers must handle a
                        // null bitmap.
                        continuation.resume(null)
                    }
                    isReturn = true
                })
        }
    }

    fun onDestroy () {
        subscription?.dispose()
    }

    @SuppressLint("WrongThread")
    private fun saveBitmap(bitmap: Bitmap, context: Context): String {
        // Always writes to the same file, so each save overwrites the last one. An IOException
        // returns an empty string instead of a path.
        val savePath = "${context.externalCacheDir}/screenshot.jpg"
        Log.d("######", "savePath:$savePath")
        try {
            val file = File(savePath)
            if(!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            val fileOutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            return savePath
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
    }


}
