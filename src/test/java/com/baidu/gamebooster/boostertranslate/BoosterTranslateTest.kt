/*
 * Tests the screen-translation overlay end to end under Robolectric, with native graphics so real
 * bitmaps and canvases can be drawn. switchOn registers BoosterTranslate with a host activity and
 * starts the switch in a coroutine. It then answers the screen-capture request that the consent
 * activity makes, and it returns the switch's result. Overlay windows are counted through the
 * shadow window manager. Every test ends with BoosterTranslate.onDestroy, so the next test starts
 * with no windows or registration left over.
 */
package com.baidu.gamebooster.boostertranslate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.gamebooster.ShadowBindOnDemand
import com.custom.TranslateView
import com.yy.floatserver.server.FloatingServer
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoosterTranslateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Every view added through the window manager shows up here, which is how the tests see the
     * overlay windows without a real screen.
     */
    private val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE))
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Collects the int argument of each report that BoosterTranslate makes through the callback
     * given in switchOn, in order.
     */
    private val stats = ArrayList<Int>()

    /** The containers of the windows FloatingServer added (icon, then translation). */
    private fun floatWindows() = windows.views.mapNotNull { it.findViewById<ViewGroup>(R.id.llContainer) }

    /**
     * Registers with a check that always passes and a reporter that appends to stats, then
     * launches switchFunc. opened stays null until the coroutine completes, so a null return means
     * the switch never finished. The capture request must carry code 1234 or the assertion fails;
     * consent is passed back as the result code.
     */
    private fun switchOn(consent: Int): Boolean? {
        BoosterTranslate.onMainActivityCreate(host, { true }, { _, _, msg -> stats.add(msg) })
        var opened: Boolean? = null
        host.lifecycleScope.launch { opened = BoosterTranslate.switchFunc(host, true) }
        // Runs the posted work so the consent activity's start is queued before it is read back
        // from the host.
        looper.idle()
        // the consent screen asks for MediaProjection (request 1234) and hands the answer back
        val shot = Robolectric.buildActivity(ShowScreenshotActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val capture = shadowOf(shot).nextStartedActivityForResult
        assertEquals(1234, capture.requestCode)
        shadowOf(shot).receiveResult(capture.intent, consent, Intent())
        looper.idle()
        return opened
    }

    @After
    fun tearDown() {
        // The test calls BoosterTranslate itself, not an instance of it, so it is torn down after
        // each test.
        BoosterTranslate.onDestroy()
    }

    @Test
    fun switchFuncCapturesAndDrawsTheTranslationInItsBox() {
        // The text assertion at the end depends on this value being saved before the switch is
        // turned on.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("translate_language", "英语").commit()
        ShadowSettings.setCanDrawOverlays(true)
        val server = ShadowBindOnDemand.service(FloatingServer::class.java)

        assertEquals(true, switchOn(Activity.RESULT_OK))
        // One second of looper time lets the icon window be added; at this point only the icon
        // exists.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(1, floatWindows().size)

        // a tap on the translate icon
        val container = floatWindows()[0]
        val t = SystemClock.uptimeMillis()
        // A DOWN and an UP at the same point and the same time count as a tap, not a drag. The
        // looper is then advanced 200 ms, and idled once more to run whatever that posts.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 10f, 0))
        looper.idleFor(Duration.ofMillis(200))
        looper.idle()

        // Exactly one report, carrying 0, and a second window holding the translation view.
        assertEquals(listOf(0), stats)
        assertEquals(2, floatWindows().size)
        val overlay = floatWindows()[1].getChildAt(0) as TranslateView
        val w = host.window.decorView.width
        val h = host.window.decorView.height
        val boxes = ArrayList<Rect>()
        val texts = ArrayList<String>()
        // This canvas records the drawRect and drawText calls instead of checking pixels. Each
        // Rect is copied, so later changes to the passed object cannot alter what was recorded.
        val canvas = object : Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(r: Rect, paint: Paint) { boxes.add(Rect(r)) }
            override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) {
                texts.add(text.subSequence(start, end).toString())
            }
        }
        overlay.draw(canvas)
        overlay.draw(canvas) // a redraw draws the same box
        // the stand-in's one box covers the captured screen; onDraw widens it 10% and heightens it 30%
        assertEquals(List(2) { Rect(-(w / 20), -(h * 3 / 20), w + w / 20, h + h * 3 / 20) }, boxes)
        // the language saved under login/translate_language reached the OCR call
        assertEquals(List(2) { "[en→zh]" }, texts)
    }

    @Test
    fun refusedScreenCaptureLeavesTheOverlayOff() {
        // A cancelled capture makes switchFunc return false, adds no window and leaves funcState
        // false.
        assertEquals(false, switchOn(Activity.RESULT_CANCELED))
        assertTrue(floatWindows().isEmpty())
        assertEquals(false, BoosterTranslate.funcState(host))
    }
}
