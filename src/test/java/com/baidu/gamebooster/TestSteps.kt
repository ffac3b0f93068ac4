package com.baidu.gamebooster

import android.os.Looper
import com.baidu.gamebooster.boosterengine.BoosterEngine
import kotlinx.coroutines.runBlocking
import android.view.View
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

// Steps the job tests share: the load, waiting while the main looper runs, and tapping in the dialog on top.

/** Runs the main looper until the condition holds (work on other threads may make it so); fails after 10 s. */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

fun dialogShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

fun tapInDialog(id: Int) {
    await { dialogShowing() && ShadowDialog.getLatestDialog().findViewById<View>(id) != null }
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The start chain of LoadActivity: the device check, the app's init, the data pulls, then G.init. */
fun loadAsLoadActivity(app: BoosterApp) {
    runBlocking { app.callBriviTorInit() }
    app.callInit()
    runBlocking {
        BoosterEngine.pullAllData()
        BoosterEngine.pullRedBoosterGame(G.isTest(app), G.cuid)
    }
    G.init()
}
