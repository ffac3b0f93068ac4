/*
 * Exercises the Mine page and the Settings, About, Share and identity screens after the same start
 * chain each time: a StubServer, BriviTor init, callInit and G.init. The helpers `logIn`,
 * `openMine`, `startBoost` and `checkUpdate` carry out the shared steps, which are logging in
 * through the SDK's login screen, hosting MineFragment, starting a boost and tapping the update
 * check. Tests then check the results the user or the engine would see: toasts, dialogs, Tornado
 * logs, shared preferences, cache files and SDK login state. tearDown stops the server and clears
 * the default uncaught-exception handler, so handlers installed by one test's app do not pile up
 * across tests.
 */
package com.baidu.gamebooster.mine

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baidu.gamebooster.AboutActivity
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.SettingsActivity
import com.baidu.gamebooster.ShareActivity
import com.baidu.gamebooster.UserIdentityActivity
import com.baidu.gamebooster.G
import com.baidu.gamebooster.base.AppUpdate
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.sourcedata.BoosterConfigDataSource
import com.baidu.gamebooster.floatmenu.BoosterMenu
import com.baidu.gamebooster.ui.fragment.MineFragment
import com.baidu.gamebooster.await
import com.baidu.yunjiasu.tornadosdk.Tornado
import com.baidu.yunjiasu.tornadosdk.TornadoInfoKey
import com.baidu.yunjiasu.tornadosdk.TrdVpnService
import com.baidu.ybb.R
import com.brivitor.sdk.BriviTorSdk
import com.brivitor.sdk.LoginBriviTorCallback
import com.brivitor.sdk.user.activity.LoginActivity
import com.brivitor.sdk.user.bean.LoginErrorBean
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.AccountRoutes
import stubserver.BoosterRoutes
import stubserver.Servers
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** The jobs of the Mine page, settings, about, share and identity screens, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    private val app = RuntimeEnvironment.getApplication() as BoosterApp
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Servers.start(app.getString(R.string.server_url))
        // the start chain of LoadActivity
        runBlocking { app.callBriviTorInit() }
        app.callInit()
        // G.init runs last, after callInit.
        G.init()
    }

    @After
    fun tearDown() {
        server.stop()
        // each test's BoosterApp installs the one CrashHandler again, which would then pass crashes on to itself
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    /**
     * The SDK's login is started from a bare host. The LoginActivity is built from the intent the
     * host started, filled with the demo phone and password, the agreement box is ticked and login
     * is tapped. The helper returns once onComplete sets `done`. onError does nothing, so a failed
     * login only shows up as the await never being satisfied.
     */
    private fun logIn() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var done = false
        BriviTorSdk.getInstance().login(host, object : LoginBriviTorCallback {
            override fun onComplete() {
                done = true
            }

            override fun onError(error: LoginErrorBean?) {}
        })
        // nextStartedActivity is the intent that `login` started from the host; it is null if
        // nothing was started.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        login.mUsernameText.setText(AccountRoutes.DEMO_PHONE)
        login.mPasswordText.setText(AccountRoutes.DEMO_PASSWORD)
        login.mCbAgreement.isChecked = true
        login.mLogin.performClick()
        await { done }
    }

    /**
     * Returns null when no dialog has been shown or the dialog has no view with that id.
     */
    private fun latestDialogText(id: Int) =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

    /** The Mine page in a host activity that wires BoosterMenu as MainActivity does. */
    private fun openMine(): MineFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The five callbacks give fixed answers: each returns true except the third, which returns
        // false.
        BoosterMenu.onMainActivityCreate(host, { true }, { true }, { false }, { true }, { true })
        val mine = MineFragment()
        // commitNow adds the fragment at once, and the idle then runs the main-thread work it
        // queued, so requireView works for the caller.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return mine
    }

    private fun startBoost() {
        // This must run before startVpn.
        BoosterEngine.onFloatServiceCreate() // Tornado.init, as the float service's start does
        val game = BaseApp().apply { packageName = "com.example.game"; currentLocation = "cn"; routeId = "1" }
        var started: BoosterEvent? = null
        // startVpn is launched on the main dispatcher, and the await polls until it has returned
        // an event.
        GlobalScope.launch(Dispatchers.Main) { started = BoosterEngine.startVpn(game) }
        await { started != null }
        assertEquals(BoosterEvent.BOOSTER_START_OK, started)
    }

    @Test
    fun mineHeaderShowsTheLoggedInUser() {
        logIn()
        val mine = openMine().requireView()
        assertEquals("用户8000", mine.findViewById<TextView>(R.id.tv_username).text.toString())
        assertEquals(View.GONE, mine.findViewById<View>(R.id.tv_user_id).visibility)
    }

    @Test
    fun doubleChannelSwitchedOffReachesTheEngine() {
        val switch = openMine().requireView().findViewById<Switch>(R.id.double_channel_switch)
        // The switch starts on. One click turns it off and shows a toast.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(switch.isChecked)
        assertEquals("双通道加速已关闭", ShadowToast.getTextOfLatestToast())
        startBoost()
        // The boost started after the switch is turned off logs its settings under the Tornado
        // tag. The dual-channel flag is read from that log.
        assertTrue(ShadowLog.getLogsForTag("Tornado").any { it.msg.contains("ENABLE_DUAL=false") })
    }

    @Test
    fun identitySubmittedInSettingsIsShownOnTheIdentityPage() {
        logIn()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val identity = settings.findViewById<View>(R.id.identity)
        identity.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_user_name).setText("张三")
        dialog.findViewById<EditText>(R.id.et_identity_number).setText("11010519491231002X")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The identity flag is stored in the "user_id_card" preferences under
        // "isUserAuthentication" followed by the logged-in user's uniqueId, so the wait ends once
        // the submission is recorded for this user.
        await {
            app.getSharedPreferences("user_id_card", 0)
                .getBoolean("isUserAuthentication" + BriviTorSdk.getInstance().userInfo.uniqueId, false)
        }

        // The first tap opened a dialog. This tap, made after the flag is set, starts an activity,
        // and that activity's intent builds the identity page.
        identity.performClick()
        val page = Robolectric.buildActivity(UserIdentityActivity::class.java, shadowOf(settings).nextStartedActivity)
            .setup().get()
        assertEquals("11010519491231002X", page.findViewById<TextView>(R.id.tv_user_identity).text.toString())
        assertEquals("张三", page.findViewById<TextView>(R.id.tv_user_name).text.toString())
    }

    @Test
    fun shareReportsThePlatformsResult() {
        // The package is registered with the shadow package manager so the share screen finds it
        // installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val mine = openMine()
        mine.requireView().findViewById<View>(R.id.share).performClick()
        val share = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(mine.requireActivity()).nextStartedActivity)
            .setup().get()
        val grid = share.findViewById<GridView>(R.id.share_gridView)
        // The tap reports its outcome as a toast that can appear later, so the test waits for any
        // toast before comparing its text.
        grid.performItemClick(null, 1, 0) // 微信好友
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast())
    }

    private fun checkUpdate() {
        // AppUpdate is initialised before the About screen's check is tapped.
        AppUpdate.init(app) // as MainActivity does at its start
        Robolectric.buildActivity(AboutActivity::class.java).setup().get()
            .findViewById<View>(R.id.check_update).performClick()
    }

    @Test
    fun updateIsOfferedWhenTheServerHasANewerVersion() {
        // the stand-in's data names a newer version (BoosterRoutes has no setter for it)
        val data = BoosterRoutes::class.java.getDeclaredField("data").apply { isAccessible = true }
        // The private "data" object of the current routes is changed in place, so the next update
        // response serves the new versionCode and versionName.
        val update = (data.get(BoosterRoutes.current()) as JsonObject).getAsJsonObject("update")
        update.addProperty("versionCode", 397)
        update.addProperty("versionName", "1.5.0")
        checkUpdate()
        await { latestDialogText(R.id.title_tv) != null }
        // The dialog title carries the versionName with a "v" in front.
        assertEquals("发现新版本 v1.5.0", latestDialogText(R.id.title_tv))
    }

    @Test
    fun noUpdateIsOfferedWhenTheServerHasTheSameVersion() {
        checkUpdate()
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        // With no newer version there is only a toast and no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun clearCacheDropsTheCachedConfigs() {
        // Loading the running config writes the cache file. Checking that it exists first means
        // the later check proves clear_cache removed it.
        runBlocking { BoosterConfigDataSource.getBoosterRunningConfig(false, app) }
        val cached = File(app.cacheDir, "boosterRunningConfig.json")
        assertTrue(cached.exists())
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            .findViewById<View>(R.id.clear_cache).performClick()
        // Checked straight after the click with no wait, so the file is removed before the click
        // returns.
        assertFalse(cached.exists())
        assertEquals("已清除缓存", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun logOutStopsTheRunningBoost() {
        logIn()
        startBoost()
        // The success flag is set by hand, and the logout is expected to clear it.
        G.isBoostAppSuccess = true
        // the system lists the started VPN service among the running ones (Robolectric does not)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, TrdVpnService::class.java) }))

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.tv_login_out).performClick()
        // A null latency reading is taken to mean no Tornado session is running.
        assertNull(Tornado.getRuntimeInfo(TornadoInfoKey.LATENCY)) // no session runs
        assertFalse(G.isBoostAppSuccess)
        assertTrue(BriviTorSdk.getInstance().isUserNotLogin)
        // Logging out also finishes the settings screen.
        assertTrue(settings.isFinishing)
    }
}
