/*
 * Drives the booster's user flows under Robolectric: each screen is built from the intent the
 * screen before it started. Outcomes are read from view text, queued started and stopped services,
 * G's boost flag, and the requests the routes recorded. setUp registers disk space, starts the
 * server at the app's URL, installs three packages and runs the load chain. Engine starts are
 * found by scanning the started-service queue for TrdVpnService, and each scan consumes the
 * entries it passes. tearDown waits for the repository's data mutex to unlock before stopping the
 * server.
 */
package com.baidu.gamebooster.boost

import android.animation.ValueAnimator
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.AddGameActivity
import com.baidu.gamebooster.BoosterActivity
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.G
import com.baidu.gamebooster.GameDetailActivity
import com.baidu.gamebooster.HostNetSettingsActivity
import com.baidu.gamebooster.MainActivity
import com.baidu.gamebooster.SearchActivity
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.VpnEventCallback
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.ui.dlg.SubmitUserIdCardDialog
import com.baidu.gamebooster.ui.viewholder.AppCommon
import com.baidu.gamebooster.await
import com.baidu.gamebooster.loadAsLoadActivity
import com.baidu.gamebooster.dialogShowing
import com.baidu.gamebooster.tapInDialog
import com.baidu.ybb.R
import com.baidu.yunjiasu.tornadosdk.Tornado
import com.baidu.yunjiasu.tornadosdk.TornadoEvent
import com.baidu.yunjiasu.tornadosdk.TrdVpnService
import com.brivitor.sdk.basic.data.sp.SPKeys
import com.brivitor.sdk.basic.data.sp.SpStore
import com.brivitor.sdk.libcommon.commonutil.SPUtils
import com.brivitor.sdk.user.activity.LoginActivity
import com.brivitor.sdk.user.bean.UserInfoBean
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import stubserver.AccountRoutes
import stubserver.BoosterRoutes
import stubserver.Servers
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** Boost a game from the Boost tab, the boost screen (region, stop, engine events), the ID-card gate, add a game, download and
 *  install one, a console game through the hotspot, the auto-chess helper. */
@RunWith(RobolectricTestRunner::class)
class BoostJobsTest {
    /**
     * Cast to BoosterApp because loadAsLoadActivity takes one.
     */
    private val app = RuntimeEnvironment.getApplication() as BoosterApp
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // With a scale of 0, animators jump to their end values, so views reach their final state
        // without moving the clock.
        ValueAnimator.setDurationScale(0f) // animations off, as on a test device
        // "/" is given 1,048,576 blocks in all, with 524,288 free and available.
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19) // room on the device for downloads
        server = Servers.start(app.getString(R.string.server_url))
        // The packages are installed before loadAsLoadActivity, so they are already on the device
        // while the load chain runs.
        listOf(GAME, SCOPE2_GAME, OTHER_APP).forEach { install(it) }
        loadAsLoadActivity(app)
    }

    /**
     * Each PackageInfo gets an ApplicationInfo with the same package name, for code that reads
     * applicationInfo from the package.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().also {
        it.packageName = pkg
        it.applicationInfo = ApplicationInfo().also { a -> a.packageName = pkg }
    })

    @After
    fun tearDown() {
        // the screens' loads end on this test's main looper; one left waiting there would keep the data lock
        await { !BoosterEngine.boosterAppRepository.dataMutex().isLocked }
        // Stopped only after the wait above, so no load is still talking to the server.
        server.stop()
    }

    @Test
    fun boostAGameFromTheBoostTab() {
        // setup() takes the activity through create, start and resume, so its Boost tab list
        // loads.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var row: View? = null
        await {
            // The row is looked up again on each pass, because the list may lay out or rebind its
            // rows between passes.
            row = boostTabRow(main, GAME)
            row?.findViewById<TextView>(R.id.btn_text)?.text == "加速"
        }
        // Tapping with no signed-in user starts the login screen, which is the next activity in
        // the queue.
        row!!.findViewById<View>(R.id.btn_text).performClick()

        // not signed in: the login screen first, then the boost goes on
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Demo account credentials known to AccountRoutes; the agreement box must be ticked before
        // login goes on.
        login.mUsernameText.setText(AccountRoutes.DEMO_PHONE)
        login.mPasswordText.setText(AccountRoutes.DEMO_PASSWORD)
        login.mCbAgreement.isChecked = true
        login.mLogin.performClick()
        tapInDialog(R.id.float_authorize_ignore) // the float-ball offer: no overlay permission, not now
        // After login and the float-ball dialog, the flow starts the system's VPN consent
        // activity; this waits for it.
        await { shadowOf(main).peekNextStartedActivity() != null }
        // the system's VPN consent: allowed
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, null)
        // With consent given, the next started activity is the boost screen.
        await { shadowOf(main).peekNextStartedActivity() != null }

        val screen = Robolectric.buildActivity(BoosterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The flag is set once the engine start succeeds; only then is the VPN start intent
        // checked.
        await { G.isBoostAppSuccess }
        val start = nextVpnStart()!!
        // Region and route come from the server's data for GAME and are passed to the VPN service
        // as extras.
        assertEquals("cn_sh", start.getStringExtra(TrdVpnService.EXTRA_REGION))
        assertEquals("route-cn-1", start.getStringExtra(TrdVpnService.EXTRA_ROUTE_ID))
        assertEquals(GAME, start.getStringExtra(TrdVpnService.EXTRA_PACKAGE_NAME))
        assertEquals("加速中", text(screen, R.id.boost_status))
        val notifications = app.getSystemService(NotificationManager::class.java)
        // A running boost also posts a notification; the wait only checks that one exists.
        await { shadowOf(notifications).allNotifications.isNotEmpty() }
    }

    @Test
    fun boostScreenChangesRegionAndStops() {
        // openBoostScreen sets GAME as the current app before building the screen.
        val screen = openBoostScreen()
        await { G.isBoostAppSuccess }
        // Takes the first engine start off the queue, so the region change's restart is the next
        // one found.
        nextVpnStart()

        // another region: confirm, pick 广州 in the sheet; the engine is restarted with it
        screen.findViewById<View>(R.id.boost_location_name).performClick()
        // The first dialog asks to confirm the change; the region sheet only opens after it is
        // accepted.
        tapInDialog(R.id.yes)
        await { dialogShowing() }
        val items = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.list)!!
        // The sheet lists three regions; rows are read by position, so the wait ensures all three
        // are laid out.
        await { items.childCount == 3 }
        (0 until 3).map { items.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.location_name).text == "广州" }
            .findViewById<View>(R.id.location_item).performClick()
        var restart: Intent? = null
        // nextVpnStart consumes intents, so a restart found early is kept across passes while the
        // loop waits for the boost flag.
        await { restart = restart ?: nextVpnStart(); restart != null && G.isBoostAppSuccess }
        // Choosing the row named 广州 restarts the engine with the region cn_gz, and the screen
        // shows the new name.
        assertEquals("cn_gz", restart!!.getStringExtra(TrdVpnService.EXTRA_REGION))
        assertEquals("广州", text(screen, R.id.boost_location_name))

        // stop: confirm; the engine stops and the screen closes
        screen.findViewById<View>(R.id.boost_stop).performClick()
        tapInDialog(R.id.yes)
        await { screen.isFinishing }
        // Stopping sends a stop to TrdVpnService, the next stopped service in the queue.
        assertEquals(TrdVpnService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The stop also clears the repository's current booster app.
        assertNull(runBlocking { BoosterEngine.boosterAppRepository.getCurrentBoosterApp() })
    }

    @Test
    fun engineEventsMapToBoosterEventsAndTheScreen() {
        val seen = ArrayList<BoosterEvent?>()
        // Records each value delivered to the observer, so an event can be found even after a
        // later one replaces it.
        BoosterEngine.appBoostEvent.observeForever { seen.add(it) }
        // Each engine event paired with the booster event it should produce.
        val cases = listOf(
            TornadoEvent.ERR_START_FAILED to BoosterEvent.BOOSTER_START_FAIL_NET,
            TornadoEvent.ERR_USER_NO_BALANCE to BoosterEvent.ERR_NO_BALANCE,
            TornadoEvent.VPN_EXIT to BoosterEvent.VPN_EXIT,
            TornadoEvent.T2T_STARTED to BoosterEvent.BOOSTER_START_OK
        )
        for ((event, expected) in cases) {
            // A new screen each round, because each case except the start one closes its screen.
            val screen = openBoostScreen()
            // The screen's start replaces Tornado's callback with a VpnEventCallback; events sent
            // before that would skip the mapping.
            await { Tornado.eventCallback is VpnEventCallback }
            // Cleared so that events from earlier rounds cannot satisfy this round's wait.
            seen.clear()
            Tornado.eventCallback.onEvent(event) // the engine's answer to the start
            await { expected in seen }
            // Only a successful start leaves the screen open and boosting; the other cases close
            // it at once.
            if (expected == BoosterEvent.BOOSTER_START_OK) {
                assertEquals("加速中", text(screen, R.id.boost_status))
                assertTrue(G.isBoostAppSuccess && !screen.isFinishing)
                // later, while boosting: the account boosts on another device
                Tornado.eventCallback.onEvent(TornadoEvent.ERR_USER_LOGIN_ON_ANOTHER_DEVICE)
                await { BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER in seen }
                // The another-device event shows a dialog; confirming it closes the screen.
                tapInDialog(R.id.yes)
            }
            await { screen.isFinishing }
            // Every case ends with the screen finishing and the boost flag cleared.
            assertFalse(G.isBoostAppSuccess)
        }
    }

    @Test
    fun idCardGateStopsAnUnverifiedGame() {
        // A stored user record with uniqueId "u1" is in place before the gate runs.
        SPUtils.saveBeanToPrefences(app, SPKeys.AUTH_USER_INFO_TAG, UserInfoBean().also { it.uniqueId = "u1" })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        // A view-less Fragment added with commitNow is attached at once, so it can be passed as
        // the page to handleBoosterCore.
        host.supportFragmentManager.beginTransaction().add(page, "page").commitNow()
        val game = runBlocking { BoosterEngine.boosterAppRepository.getInstalledAppByPackageName(SCOPE2_GAME)!! }
        // The server's data gives this game user scope 2; the gate's check is based on that value.
        assertEquals(2, game.userScope)
        runBlocking { AppCommon.handleBoosterCore(game, false, false, host, page, "page_booster") }
        // The gate answers with the ID-card dialog instead of going on with the boost.
        await { ShadowDialog.getLatestDialog() is SubmitUserIdCardDialog }
        assertNull(shadowOf(host).nextStartedActivity)
        // Neither an activity nor an engine start followed, so the boost stopped at the gate.
        assertNull(nextVpnStart())
    }

    @Test
    fun addGameReportsTheChosenApp() {
        val screen = Robolectric.buildActivity(AddGameActivity::class.java).setup().get()
        val games = screen.findViewById<RecyclerView>(R.id.games)
        // Rows are only read once the list has laid some out.
        await { games.childCount > 0 }
        (0 until games.childCount).map { games.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.name).text == OTHER_APP }.performClick()
        screen.findViewById<View>(R.id.submit_game).performClick()
        await { screen.isFinishing }
        // The chosen app reaches the "acce-app" report as the first entry of acceleratorApps.
        assertEquals(OTHER_APP, BoosterRoutes.current().reports("acce-app")[0]["acceleratorApps[0].packageName"])
    }

    @Test
    fun downloadAGameAndInstallIt() {
        Robolectric.buildActivity(MainActivity::class.java).setup() // binds the download service, as the app starts
        // appType "DownloadApp" makes the detail screen offer a download for a package not
        // installed.
        val detail = Robolectric.buildActivity(GameDetailActivity::class.java, Intent(app, GameDetailActivity::class.java)
            .putExtra("app_package_name", DOWNLOAD_GAME).putExtra("appType", "DownloadApp")).setup().get()
        val button = detail.findViewById<TextView>(R.id.btn_text)
        await { button.text == "下载" }
        button.performClick()
        tapInDialog(R.id.yes) // on mobile data: download anyway
        // After the mobile-data confirmation, a second dialog shows the APK's source before the
        // download starts.
        await { dialogShowing() && ShadowDialog.getLatestDialog().findViewById<View>(R.id.boost_app_source) != null }
        assertEquals("https://apkimage.io/apks/${DOWNLOAD_GAME}_10.apk",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.boost_app_source).text.toString())
        // Starts the download; the button's label changes once the file is complete.
        tapInDialog(R.id.boost_download_btn)

        await { button.text == "安装" }
        // The APK is saved in the external cache dir as the package name plus ".apk"; the
        // 49,152-byte length shows the whole file arrived.
        assertEquals(49152L, File(app.externalCacheDir, "$DOWNLOAD_GAME.apk").length()) // the stand-in's file
        button.performClick()
        val install = shadowOf(detail).nextStartedActivity
        // The install intent opens the file as an APK through the app's file provider authority,
        // so it carries a content URI and not a file path.
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.brivitor.booster.fileProvider", install.data!!.authority)
    }

    @Test
    fun searchFindsTheConsoleGameAndItsDetailShowsItsScreenshots() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.search_input).setText("卡丁车")
        search.findViewById<View>(R.id.search_btn).performClick()
        val results = search.findViewById<RecyclerView>(R.id.search_list)
        // The query matches exactly one result, the console game.
        await { results.childCount == 1 }
        assertEquals(View.VISIBLE, results.getChildAt(0).findViewById<View>(R.id.ns_icon).visibility) // the console mark
        // Tapping the name starts the detail screen, built next from that intent.
        results.getChildAt(0).findViewById<View>(R.id.name).performClick()

        val detail = Robolectric.buildActivity(GameDetailActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        val shots = detail.findViewById<RecyclerView>(R.id.game_screenshot_list)
        // The detail shows two screenshots; name, developer line and console mark come from the
        // same data.
        await { shots.childCount == 2 }
        assertEquals("掌机卡丁车", text(detail, R.id.name))
        assertEquals("开发者：Demo Console Studio", text(detail, R.id.developer_info))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ns_icon).visibility)
    }

    @Test
    fun boostingTheConsoleGameOpensItsHotspotSettings() {
        Robolectric.buildActivity(MainActivity::class.java).setup() // the app's start, which the boost needs
        // With this flag false, the boost skips the login screen that the Boost-tab test goes
        // through.
        SpStore.put(app, SPKeys.DEVICE_TORNADO_NEED_LOGIN, false) // signed in on this device
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setLinkProperties(cm.activeNetwork, LinkProperties().apply { addLinkAddress(LinkAddress("192.168.1.5/24")) })
        val detail = Robolectric.buildActivity(GameDetailActivity::class.java, Intent(app, GameDetailActivity::class.java)
            .putExtra("app_package_name", CONSOLE_GAME).putExtra("appType", "HostApp")).setup().get()
        await { text(detail, R.id.btn_text) == "加速" }
        detail.findViewById<View>(R.id.btn_text).performClick()
        tapInDialog(R.id.float_authorize_ignore)
        await { shadowOf(detail).peekNextStartedActivity() != null }
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivity, Activity.RESULT_OK, null) // VPN consent
        await { shadowOf(detail).peekNextStartedActivity() != null }

        // the engine in middler mode (this app's own traffic allowed); the screen leads to the console's network settings
        val screen = Robolectric.buildActivity(BoosterActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        await { G.isBoostAppSuccess }
        val start = nextVpnStart()!!
        // The console game uses its own route, and the app's own package is in the VPN's allowed
        // list.
        assertEquals("route-host-1", start.getStringExtra(TrdVpnService.EXTRA_ROUTE_ID))
        assertTrue(app.packageName in start.getStringArrayExtra(TrdVpnService.EXTRA_ALLOWED_PACKAGES)!!)
        // For a console game the screen's start button leads to the network settings; its label is
        // checked before the tap.
        screen.findViewById<TextView>(R.id.boost_start_btn).apply { assertEquals("查看网络设置", text) }.performClick()
        val settings = Robolectric.buildActivity(HostNetSettingsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The port arrives after the screen loads, so the wait is on it; the IP is then read at
        // once.
        await { text(settings, R.id.hot_spots_port) == "8888" }
        // The IP is the link address without its /24 prefix.
        assertEquals("192.168.1.5", text(settings, R.id.hot_spots_ip))
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.label_ap_status_no).visibility) // hotspot off
        settings.findViewById<View>(R.id.wifi_tab_tv).performClick()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.label_wifi_status_no).visibility) // on mobile data
        assertEquals("192.168.1.200", text(settings, R.id.wifi_console_ip))
        assertEquals("255.255.255.0", text(settings, R.id.wifi_mask))
        assertEquals("等待Switch连接", text(settings, R.id.status_text))
        screen.findViewById<View>(R.id.boost_stop).performClick() // stop, so the boost ends with the test
        tapInDialog(R.id.yes)
        // Waiting for the screen to finish ensures the stop went through before tearDown.
        await { screen.isFinishing }
    }

    @Test
    fun autoChessRowOpensItsHelperPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Installed after MainActivity has loaded, so the row only appears once the broadcast
        // below makes the tab load again.
        install(CHESS_GAME)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$CHESS_GAME"))) // the Boost tab asks again
        var row: View? = null
        // The row is looked up on each pass until its topic button shows, which marks the
        // auto-chess row.
        await { row = boostTabRow(main, CHESS_GAME); row?.findViewById<View>(R.id.boost_topic)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, row!!.findViewById<View>(R.id.one_key_add_group).visibility)
        row!!.findViewById<View>(R.id.boost_topic).performClick()
        val helper = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, helper.component!!.className)
        // The helper page opens in WebActivity with a full-screen URL.
        assertTrue(helper.getStringExtra("url")!!.endsWith("Assistant/?winstyle=full_screen"))
        val web = Robolectric.buildActivity(WebActivity::class.java, helper).setup().get()
        // The WebView loads the exact URL passed in the intent.
        assertEquals(helper.getStringExtra("url"), shadowOf(web.findViewById<WebView>(R.id.boost_web_view)).lastLoadedUrl)
    }

    /** The Boost tab's row of the game with this name, if it is laid out. */
    private fun boostTabRow(main: MainActivity, name: String): View? {
        // The list is null until the tab's view exists; childCount then falls back to 0, giving an
        // empty range, so getChildAt is never called on null.
        val list = main.findViewById<RecyclerView>(R.id.list)
        return (0 until (list?.childCount ?: 0)).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.name)?.text == name }
    }

    /** The boost screen as runBoosterCore opens it: the game set as the current booster app. */
    private fun openBoostScreen(): BoosterActivity {
        BoosterEngine.onFloatServiceCreate() // Tornado.init, as MainActivity's start does
        runBlocking {
            val repository = BoosterEngine.boosterAppRepository
            // The current app is set before the screen is built, so the screen reads GAME when it
            // is created.
            repository.setCurrentBoosterApp(repository.getInstalledAppByPackageName(GAME))
        }
        // No intent is given; the screen finds its game through the repository.
        return Robolectric.buildActivity(BoosterActivity::class.java).setup().get()
    }

    /** The next start of the engine's VPN service, skipping other services. */
    private fun nextVpnStart(): Intent? {
        while (true) {
            // Each call removes every service intent it passes, so non-VPN starts before the match
            // are lost; it returns null once the queue is empty.
            val intent = shadowOf(app).nextStartedService ?: return null
            // Returns the first intent aimed at TrdVpnService.
            if (intent.component?.className == TrdVpnService::class.java.name) return intent
        }
    }

    /**
     * Reads a TextView's text as a String; it throws if no view has that id.
     */
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * boostTabRow compares row name text with these strings, so on the Boost tab the names shown
     * equal these package strings.
     */
    companion object {
        const val GAME = "com.demo.starracer"
        const val SCOPE2_GAME = "com.demo.dragonvoyage"
        const val OTHER_APP = "com.example.notes"
        const val DOWNLOAD_GAME = "com.demo.farmtown"
        const val CHESS_GAME = "com.tencent.jkchess"
        const val CONSOLE_GAME = "host.demo.kart"
    }
}
