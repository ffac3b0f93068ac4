/*
 * Tests the floating ball and its menu that FloatServer shows over a game, bound the way
 * MainActivity binds it through BoosterMenu. setUp repeats the load steps in order: the stub
 * server, an installed game, the cuid, app init, the data pulls with no current boosted game, and
 * G's init calls. It then binds the service and registers BoosterMenu with a plain activity. The
 * helpers find views across all added windows, tap them and pump the main looper. waitFor also
 * sleeps for real time so that background network work can finish. The float preferences and
 * SpStore's user id hold the state that the boost and region tests rely on.
 */
package com.baidu.gamebooster.floatmenu

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.G
import com.baidu.gamebooster.SplashActivity
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.ShadowBindOnDemand
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.VpnEventCallback
import com.baidu.gamebooster.boosterengine.data.bean.BoosterConfig
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.floatmenu.server.FloatServer
import com.baidu.ybb.R
import com.brivitor.sdk.basic.data.sp.SPKeys
import com.brivitor.sdk.basic.data.sp.SpStore
import com.baidu.yunjiasu.tornadosdk.Tornado
import com.baidu.yunjiasu.tornadosdk.TornadoEvent
import com.baidu.yunjiasu.tornadosdk.TrdVpnService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubserver.BoosterRoutes
import stubserver.Servers
import stubserver.StubServer
import java.time.Duration

/** The float ball and its menu over a game: FloatServer bound through BoosterMenu as MainActivity does. */
@RunWith(RobolectricTestRunner::class)
class FloatMenuTest {
    private val app = RuntimeEnvironment.getApplication() as BoosterApp
    private lateinit var server: StubServer
    private lateinit var service: FloatServer
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        server = Servers.start(app.getString(R.string.server_url))
        // The game must be installed for it to be boosted and for its region to be kept.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = GAME
            applicationInfo = ApplicationInfo().apply { packageName = GAME }
        })
        // what LoadActivity does before it opens MainActivity
        G.cuid = "cuid-float"
        app.callInit()
        runBlocking {
            BoosterEngine.pullAllData()
            BoosterEngine.pullRedBoosterGame(false, G.cuid)
            // Clearing the current boosted app makes the first menu show the idle boost text and
            // the no-game text.
            BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null)
        }
        G.init()
        G.mainActivityInit()
        ShadowSettings.setCanDrawOverlays(true)
        service = ShadowBindOnDemand.service(FloatServer::class.java)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Each of the five checks given to BoosterMenu always returns true.
        BoosterMenu.onMainActivityCreate(activity, { true }, { true }, { true }, { true }, { true })
        idle()
    }

    @After
    fun tearDown() {
        BoosterEngine.clearAllConfigData()
        server.stop()
    }

    /**
     * Advances the looper 50 ms of clock time, which runs posted and delayed work that falls due
     * within that span.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views

    /**
     * Searches every added window and returns null when none holds the id; the tests assert that
     * null to show a window closed.
     */
    private fun shown(id: Int): View? = windows().firstNotNullOfOrNull { it.findViewById<View>(id) }

    private fun tap(id: Int) {
        shown(id)!!.performClick()
        idle()
    }

    /** Taps the ball and waits for its report to reach the stand-in, so no request outlives the test. */
    private fun tapBall() {
        // Counts the existing open-menu reports first, so a higher count proves that this tap's
        // report arrived, not an earlier one.
        val taps = BoosterRoutes.current().statEvents().count { "event_click_float_open_menu" in it }
        (shown(R.id.icon_ball)!!.parent as View).performClick()
        waitFor("the tap's report") {
            BoosterRoutes.current().statEvents().count { "event_click_float_open_menu" in it } > taps
        }
    }

    private fun text(id: Int) = (shown(id) as TextView).text.toString()

    private fun waitFor(what: String, cond: () -> Boolean) {
        // Ten seconds of wall time. Each round idles the looper and sleeps 10 ms, so work on other
        // threads, such as server replies, can progress.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            idle()
            Thread.sleep(10)
        }
    }

    /** A game boosted before: the float ball keeps it while the boost runs. */
    private fun boostedBefore() {
        // apply writes asynchronously, but the value is visible in memory at once to readers of
        // the same preferences.
        app.getSharedPreferences("float", Context.MODE_PRIVATE).edit()
            .putString("lastBoostGamePackageName", GAME).apply()
    }

    private fun logIn() = SpStore.put(app, SPKeys.USER_ID_TAG, 1001)

    @Test
    fun boostOfferShowsTheBallWhoseTapOpensTheMenuAndHideClosesIt() {
        assertTrue(BoosterMenu.isServiceConnected())
        runBlocking { BoosterMenu.openMenuAtBoost(activity) }
        idle()
        assertTrue(BoosterMenu.isFloatBallOpen())
        // Exactly one ball window: opening the ball does not add a second one.
        assertEquals(1, windows().count { it.findViewById<View>(R.id.icon_ball) != null })

        tapBall()
        assertEquals("启动", text(R.id.boost_tv))
        assertEquals("无", text(R.id.game_tv))

        // Hiding removes both the ball and the open menu and shows a toast.
        tap(R.id.hide_float_ball)
        assertNull(shown(R.id.icon_ball))
        assertNull(shown(R.id.boost_tv))
        assertFalse(BoosterMenu.isFloatBallOpen())
        assertEquals("已关闭悬浮球功能", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun draggingTheBallSidewaysMovesItWithoutOpeningTheMenu() {
        BoosterMenu.show()
        idle()
        val ball = shown(R.id.icon_ball)!!.parent as View
        val t = SystemClock.uptimeMillis()
        // 30 px across and none down, within the ball, so the view alone would take it for a tap
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f)) {
            ball.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20f, 0))
        }
        idle()
        assertNull(shown(R.id.boost_tv))
    }

    @Test
    fun boostStartsAndStopsFromTheMenuOnceLoggedIn() {
        boostedBefore()
        BoosterMenu.show()
        idle()
        tapBall()
        // Before logging in, the boost tap only shows the login toast and closes the menu.
        tap(R.id.boost_tv)
        assertEquals("请先登录账号再开启加速", ShadowToast.getTextOfLatestToast())
        assertNull(shown(R.id.boost_tv))

        logIn()
        tapBall()
        tap(R.id.boost_tv)
        waitFor("the boost") { text(R.id.boost_tv) == "停止" }
        assertEquals("加速成功", ShadowToast.getTextOfLatestToast())
        // The boosted game comes from the float preferences set in boostedBefore.
        assertEquals(GAME, runBlocking { BoosterEngine.boosterAppRepository.getCurrentBoosterApp() }?.packageName)
        // the stand-in's VPN service is up now, as Android would list it
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, TrdVpnService::class.java) }))

        // The stop is tapped while the VPN service is listed as running; the list is emptied
        // afterwards, as after the service ends.
        tap(R.id.boost_tv)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf())
        waitFor("the stop") { text(R.id.boost_tv) == "启动" }
        assertNull(runBlocking { BoosterEngine.boosterAppRepository.getCurrentBoosterApp() })
    }

    @Test
    fun vpnExitWhileStartingGivesTheBoostButtonBack() {
        boostedBefore()
        logIn()
        BoosterMenu.show()
        idle()
        tapBall()
        tap(R.id.boost_tv)
        // The VPN_EXIT event is sent only once the start has set a VpnEventCallback, so that the
        // event reaches the boost path.
        waitFor("the start") { Tornado.eventCallback is VpnEventCallback }
        Tornado.eventCallback.onEvent(TornadoEvent.VPN_EXIT)
        waitFor("the button") { text(R.id.boost_tv) == "启动" }
        // After the exit the button reads as idle again and can still be clicked.
        assertTrue(shown(R.id.boost_tv)!!.isClickable)
        // Stops the VPN so that none stays up for the next test.
        BoosterEngine.stopVpn()
    }

    @Test
    fun serviceNotificationHasAChannelAndItsScreensOpenInANewTask() {
        // from Android 8 a foreground notification without an existing channel is refused
        val channel = shadowOf(service).lastForegroundNotification.channelId
        assertTrue(app.getSystemService(NotificationManager::class.java).getNotificationChannel(channel) != null)
        // a service starts an activity only in a new task: back to the app, and an H5 game's page
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        service.startApp()
        service.goGame(H5App().apply { url = "https://example.com/h5"; name = "H5" })
        val started = generateSequence { shadowOf(app).nextStartedActivity }.toList() // the latest first
        assertEquals(WebActivity::class.java.name, started.first().component!!.className)
        assertEquals(SplashActivity::class.java.name, started.last().component!!.className)
        // Both starts carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.all { it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 })
    }

    @Test
    fun regionChosenFromTheGridIsKeptForTheGame() {
        boostedBefore()
        logIn()
        BoosterMenu.show()
        idle()
        tapBall()
        tap(R.id.layout_location)
        val grid = shown(R.id.grid_location) as GridView
        waitFor("the regions") { grid.adapter != null }
        val before = runBlocking { BoosterEngine.boosterAppRepository.getInstalledAppByPackageName(GAME) }!!.currentLocation
        // Picks the first region whose key differs from the current one, so the change can be
        // seen. first throws if every region matches.
        val pick = (0 until grid.adapter.count).first {
            (grid.adapter.getItem(it) as BoosterConfig.Location).key != before
        }
        val location = grid.adapter.getItem(pick) as BoosterConfig.Location
        // The click goes through the grid's own item-click path, with a view made by the adapter
        // for that position.
        grid.performItemClick(grid.adapter.getView(pick, null, grid), pick, pick.toLong())
        waitFor("the region") { shown(R.id.grid_location) == null }
        tapBall()
        assertEquals(location.name, text(R.id.location_name))
        // The choice is shown in the menu and stored on the installed game.
        assertEquals(location.key, runBlocking { BoosterEngine.boosterAppRepository.getInstalledAppByPackageName(GAME) }!!.currentLocation)
    }

    @Test
    fun menuAndHelperPanelFollowTheOrientationAndTheBinderHidesAndShows() {
        // Enables the helper entry whose portrait and landscape variants are checked below.
        AppConfig.setShowYunDingEnter(app, true)
        BoosterMenu.show()
        idle()
        tapBall()
        assertEquals(View.VISIBLE, shown(R.id.yun_ding_enter_ver)!!.visibility)
        assertEquals(View.GONE, shown(R.id.yun_ding_enter_hor)!!.visibility)

        RuntimeEnvironment.setQualifiers("+land")
        // The service receives the new configuration directly once the qualifiers change.
        service.onConfigurationChanged(app.resources.configuration)
        assertEquals(View.GONE, shown(R.id.yun_ding_enter_ver)!!.visibility)
        assertEquals(View.VISIBLE, shown(R.id.yun_ding_enter_hor)!!.visibility)
        val density = app.resources.displayMetrics.density
        // 370 dp to pixels, rounded: at density 1.5 that is 555 + 0.5 = 555.5, giving 555.
        assertEquals((370 * density + 0.5f).toInt(), shown(R.id.menu_function)!!.layoutParams.width)

        tap(R.id.yun_ding_enter_hor)
        assertNull(shown(R.id.boost_tv))
        val web = windows().first { it.findViewById<View>(R.id.web_view) != null }
        val lp = web.layoutParams as WindowManager.LayoutParams
        val dm = app.resources.displayMetrics
        // The helper window is centred. For example, with an 800 px screen and a 600 px window, x
        // = (800 − 600) / 2 = 100.
        assertEquals((dm.widthPixels - lp.width) / 2, lp.x)
        assertEquals((dm.heightPixels - lp.height) / 2, lp.y)

        RuntimeEnvironment.setQualifiers("+port")
        service.onConfigurationChanged(app.resources.configuration)
        val turned = web.layoutParams as WindowManager.LayoutParams
        // After turning back to portrait, the helper window still lies fully within the screen.
        assertTrue(turned.x >= 0 && turned.x + turned.width <= app.resources.displayMetrics.widthPixels)
        assertTrue(turned.y >= 0 && turned.y + turned.height <= app.resources.displayMetrics.heightPixels)

        // No idle runs between hide and show, so both take effect within the call.
        BoosterMenu.hide()
        assertNull(shown(R.id.icon_ball))
        BoosterMenu.show()
        assertTrue(shown(R.id.icon_ball) != null)
    }

    companion object {
        const val GAME = "com.demo.starracer"
    }
}
