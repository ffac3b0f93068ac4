package com.baidu.gamebooster.boost

import android.animation.ValueAnimator
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.AddGameActivity
import com.baidu.gamebooster.BoosterActivity
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.G
import com.baidu.gamebooster.GameDetailActivity
import com.baidu.gamebooster.MainActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.VpnEventCallback
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.ui.dlg.SubmitUserIdCardDialog
import com.baidu.gamebooster.ui.viewholder.AppCommon
import com.baidu.gamebooster.await
import com.baidu.gamebooster.dialogShowing
import com.baidu.gamebooster.tapInDialog
import com.baidu.ybb.R
import com.baidu.yunjiasu.tornadosdk.Tornado
import com.baidu.yunjiasu.tornadosdk.TornadoEvent
import com.baidu.yunjiasu.tornadosdk.TrdVpnService
import com.brivitor.sdk.basic.data.sp.SPKeys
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

/** Boost a game from the Boost tab, the boost screen (region, stop, engine events), the ID-card gate, add a game, download and install one. */
@RunWith(RobolectricTestRunner::class)
class BoostJobsTest {
    private val app = RuntimeEnvironment.getApplication() as BoosterApp
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        ValueAnimator.setDurationScale(0f) // animations off, as on a test device
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19) // room on the device for downloads
        server = Servers.start(app.getString(R.string.server_url))
        for (pkg in listOf(GAME, SCOPE2_GAME, OTHER_APP)) {
            shadowOf(app.packageManager).installPackage(PackageInfo().also {
                it.packageName = pkg
                it.applicationInfo = ApplicationInfo().also { a -> a.packageName = pkg }
            })
        }
        // the start chain of LoadActivity
        runBlocking { app.callBriviTorInit() }
        app.callInit()
        runBlocking {
            BoosterEngine.pullAllData()
            BoosterEngine.pullRedBoosterGame(G.isTest(app), G.cuid)
        }
        G.init()
    }

    @After
    fun tearDown() {
        // the screens' loads end on this test's main looper; one left waiting there would keep the data lock
        await { !BoosterEngine.boosterAppRepository.dataMutex().isLocked }
        server.stop()
    }

    @Test
    fun boostAGameFromTheBoostTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var row: View? = null
        await {
            val list = main.findViewById<RecyclerView>(R.id.list)
            row = (0 until (list?.childCount ?: 0)).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.name)?.text == GAME }
            row?.findViewById<TextView>(R.id.btn_text)?.text == "加速"
        }
        row!!.findViewById<View>(R.id.btn_text).performClick()

        // not signed in: the login screen first, then the boost goes on
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        login.mUsernameText.setText(AccountRoutes.DEMO_PHONE)
        login.mPasswordText.setText(AccountRoutes.DEMO_PASSWORD)
        login.mCbAgreement.isChecked = true
        login.mLogin.performClick()
        tapInDialog(R.id.float_authorize_ignore) // the float-ball offer: no overlay permission, not now
        await { shadowOf(main).peekNextStartedActivity() != null }
        // the system's VPN consent: allowed
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, null)
        await { shadowOf(main).peekNextStartedActivity() != null }

        val screen = Robolectric.buildActivity(BoosterActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        await { G.isBoostAppSuccess }
        val start = nextVpnStart()!!
        assertEquals("cn_sh", start.getStringExtra(TrdVpnService.EXTRA_REGION))
        assertEquals("route-cn-1", start.getStringExtra(TrdVpnService.EXTRA_ROUTE_ID))
        assertEquals(GAME, start.getStringExtra(TrdVpnService.EXTRA_PACKAGE_NAME))
        assertEquals("加速中", text(screen, R.id.boost_status))
        val notifications = app.getSystemService(NotificationManager::class.java)
        await { shadowOf(notifications).allNotifications.isNotEmpty() }
    }

    @Test
    fun boostScreenChangesRegionAndStops() {
        val screen = openBoostScreen()
        await { G.isBoostAppSuccess }
        nextVpnStart()

        // another region: confirm, pick 广州 in the sheet; the engine is restarted with it
        screen.findViewById<View>(R.id.boost_location_name).performClick()
        tapInDialog(R.id.yes)
        await { dialogShowing() }
        val items = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.list)!!
        await { items.childCount == 3 }
        (0 until 3).map { items.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.location_name).text == "广州" }
            .findViewById<View>(R.id.location_item).performClick()
        var restart: Intent? = null
        await { restart = restart ?: nextVpnStart(); restart != null && G.isBoostAppSuccess }
        assertEquals("cn_gz", restart!!.getStringExtra(TrdVpnService.EXTRA_REGION))
        assertEquals("广州", text(screen, R.id.boost_location_name))

        // stop: confirm; the engine stops and the screen closes
        screen.findViewById<View>(R.id.boost_stop).performClick()
        tapInDialog(R.id.yes)
        await { screen.isFinishing }
        assertEquals(TrdVpnService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertNull(runBlocking { BoosterEngine.boosterAppRepository.getCurrentBoosterApp() })
    }

    @Test
    fun engineEventsMapToBoosterEventsAndTheScreen() {
        val seen = ArrayList<BoosterEvent?>()
        BoosterEngine.appBoostEvent.observeForever { seen.add(it) }
        val cases = listOf(
            TornadoEvent.ERR_START_FAILED to BoosterEvent.BOOSTER_START_FAIL_NET,
            TornadoEvent.ERR_USER_NO_BALANCE to BoosterEvent.ERR_NO_BALANCE,
            TornadoEvent.VPN_EXIT to BoosterEvent.VPN_EXIT,
            TornadoEvent.T2T_STARTED to BoosterEvent.BOOSTER_START_OK
        )
        for ((event, expected) in cases) {
            val screen = openBoostScreen()
            await { Tornado.eventCallback is VpnEventCallback }
            seen.clear()
            Tornado.eventCallback.onEvent(event) // the engine's answer to the start
            await { expected in seen }
            if (expected == BoosterEvent.BOOSTER_START_OK) {
                assertEquals("加速中", text(screen, R.id.boost_status))
                assertTrue(G.isBoostAppSuccess && !screen.isFinishing)
                // later, while boosting: the account boosts on another device
                Tornado.eventCallback.onEvent(TornadoEvent.ERR_USER_LOGIN_ON_ANOTHER_DEVICE)
                await { BoosterEvent.BOOSTER_STOP_USER_ON_ANOTHER in seen }
                tapInDialog(R.id.yes)
            }
            await { screen.isFinishing }
            assertFalse(G.isBoostAppSuccess)
        }
    }

    @Test
    fun idCardGateStopsAnUnverifiedGame() {
        SPUtils.saveBeanToPrefences(app, SPKeys.AUTH_USER_INFO_TAG, UserInfoBean().also { it.uniqueId = "u1" })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Fragment()
        host.supportFragmentManager.beginTransaction().add(page, "page").commitNow()
        val game = runBlocking { BoosterEngine.boosterAppRepository.getInstalledAppByPackageName(SCOPE2_GAME)!! }
        assertEquals(2, game.userScope)
        runBlocking { AppCommon.handleBoosterCore(game, false, false, host, page, "page_booster") }
        await { ShadowDialog.getLatestDialog() is SubmitUserIdCardDialog }
        assertNull(shadowOf(host).nextStartedActivity)
        assertNull(nextVpnStart())
    }

    @Test
    fun addGameReportsTheChosenApp() {
        val screen = Robolectric.buildActivity(AddGameActivity::class.java).setup().get()
        val games = screen.findViewById<RecyclerView>(R.id.games)
        await { games.childCount > 0 }
        (0 until games.childCount).map { games.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.name).text == OTHER_APP }.performClick()
        screen.findViewById<View>(R.id.submit_game).performClick()
        await { screen.isFinishing }
        assertEquals(OTHER_APP, BoosterRoutes.current().reports("acce-app")[0]["acceleratorApps[0].packageName"])
    }

    @Test
    fun downloadAGameAndInstallIt() {
        Robolectric.buildActivity(MainActivity::class.java).setup() // binds the download service, as the app starts
        val detail = Robolectric.buildActivity(GameDetailActivity::class.java, Intent(app, GameDetailActivity::class.java)
            .putExtra("app_package_name", DOWNLOAD_GAME).putExtra("appType", "DownloadApp")).setup().get()
        val button = detail.findViewById<TextView>(R.id.btn_text)
        await { button.text == "下载" }
        button.performClick()
        tapInDialog(R.id.yes) // on mobile data: download anyway
        await { dialogShowing() && ShadowDialog.getLatestDialog().findViewById<View>(R.id.boost_app_source) != null }
        assertEquals("https://apkimage.io/apks/${DOWNLOAD_GAME}_10.apk",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.boost_app_source).text.toString())
        tapInDialog(R.id.boost_download_btn)

        await { button.text == "安装" }
        assertEquals(49152L, File(app.externalCacheDir, "$DOWNLOAD_GAME.apk").length()) // the stand-in's file
        button.performClick()
        val install = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.brivitor.booster.fileProvider", install.data!!.authority)
    }

    /** The boost screen as runBoosterCore opens it: the game set as the current booster app. */
    private fun openBoostScreen(): BoosterActivity {
        BoosterEngine.onFloatServiceCreate() // Tornado.init, as MainActivity's start does
        runBlocking {
            val repository = BoosterEngine.boosterAppRepository
            repository.setCurrentBoosterApp(repository.getInstalledAppByPackageName(GAME))
        }
        return Robolectric.buildActivity(BoosterActivity::class.java).setup().get()
    }

    /** The next start of the engine's VPN service, skipping other services. */
    private fun nextVpnStart(): Intent? {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return null
            if (intent.component?.className == TrdVpnService::class.java.name) return intent
        }
    }

    private fun text(screen: BoosterActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    companion object {
        const val GAME = "com.demo.starracer"
        const val SCOPE2_GAME = "com.demo.dragonvoyage"
        const val OTHER_APP = "com.example.notes"
        const val DOWNLOAD_GAME = "com.demo.farmtown"
    }
}
