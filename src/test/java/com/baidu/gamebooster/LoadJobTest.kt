/*
 * Robolectric tests that run LoadActivity against a stub server started for each test at the app's
 * server_url. They check that a load fills BoosterEngine's repository and opens MainActivity, that
 * an offline start shows the error and that refresh loads again, and that a cached config is
 * dropped by stored version code. They also check that Backend switches its ak between app and
 * user keys and that a wrong sk gets a 401. @After stops the server, clears the config cache and
 * resets the default crash handler. load and startedBy poll the main looper until LoadActivity
 * starts another activity.
 */
package com.baidu.gamebooster

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.backend.Backend
import com.baidu.gamebooster.boosterengine.data.base.ServiceLocator
import com.baidu.gamebooster.boosterengine.data.sourcedata.BoosterConfigDataSource
import com.baidu.ybb.R
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import stubserver.Servers
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LoadJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer

    @Before
    fun startServer() {
        // Started at the same URL string the app reads, so the app's requests reach this server.
        server = Servers.start(app.getString(R.string.server_url))
    }

    @After
    fun stopServer() {
        server.stop()
        // The configs stay in the data source's memory for the process; tests after these start
        // without them.
        BoosterConfigDataSource.clearCache(app)
        // Each test's BoosterApp installs the one CrashHandler again; left as the default handler,
        // the next test's CrashHandler would pass crashes on to itself.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @Test
    fun loadFillsTheRepositoryAndOpensMain() {
        // An installed game that the server's can-boost list knows.
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = "com.demo.shooter"
            it.applicationInfo = ApplicationInfo().also { info -> info.packageName = "com.demo.shooter" }
        })

        // load returns the intent LoadActivity started, and its target must be MainActivity.
        assertEquals(MainActivity::class.java.name, load().component!!.className)
        runBlocking {
            val repository = BoosterEngine.boosterAppRepository
            // These expected counts, category names, location and route must match the data the
            // load brings into the repository.
            assertEquals(4, repository.getDownloadApps().size)
            assertEquals(listOf("竞速", "角色扮演", "休闲", "竞技"), repository.getCategories().map { it.name })
            // single fails the test if the installed game appears zero times or more than once
            // among the boost-view apps.
            val shooter = repository.getBoostViewApps().single { it.packageName == "com.demo.shooter" }
            assertEquals("jp", shooter.currentLocation)
            assertEquals("route-g-2", shooter.routeId)
        }
    }

    @Test
    fun offlineShowsTheErrorAndRefreshLoadsAgain() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        // A null active network makes the device look offline. The earlier value is kept in online
        // to restore it.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(LoadActivity::class.java).setup().get()
        // Runs the queued main-thread work so the offline state is on screen before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.wifi_down).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.refresh).visibility)
        assertEquals("网络异常，无法连接服务器", activity.findViewById<TextView>(R.id.msg).text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        // The network is restored before the tap so that the refresh load can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(online)
        activity.findViewById<View>(R.id.refresh).performClick()
        // startedBy polls this same activity instead of building a new LoadActivity.
        assertEquals(MainActivity::class.java.name, startedBy(activity).component!!.className)
        // After the retry, the message view is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.msg).visibility)
    }

    @Test
    fun configCachedBelowVersion396IsDroppedBeforeTheLoad() {
        // The stale config file is written into the cache directory of the repository's context.
        val cacheDir = ServiceLocator.provideBoosterAppRepository(app).context.cacheDir
        val stale = """{"groups":[{"name":"旧分组","key":"stale","items":[]}]}"""
        val appInfo = app.getSharedPreferences("sp_app_info", Context.MODE_PRIVATE)

        File(cacheDir, "boosterRunningConfig.json").writeText(stale)
        // 395 is below 396, so this load drops the cached file instead of serving it.
        appInfo.edit().putInt("current_ver_code", 395).commit()
        load()
        runBlocking { assertFalse(BoosterEngine.boosterAppRepository.getGroups().containsKey("stale")) }
        // The load stores 396 as the current version code, which makes the second load keep the
        // cache.
        assertEquals(396, appInfo.getInt("current_ver_code", -1))

        // Cached by this version: the cache is served.
        File(cacheDir, "boosterRunningConfig.json").writeText(stale)
        // The stored version is now 396, so the same stale file is kept and its stale group shows
        // up.
        load()
        runBlocking { assertTrue(BoosterEngine.boosterAppRepository.getGroups().containsKey("stale")) }
    }

    @Test
    fun requestsAreSignedWithTheAppKeysThenTheUserKeys() {
        // Backend's ak and sk are shared state, so the app's keys are saved here and put back in
        // finally for later tests.
        val appAk = Backend.ak
        val appSk = Backend.sk
        try {
            Backend.init(app, "mother", "1.4.9", "cuid-sign", true)
            runBlocking {
                assertTrue(Backend.getBriviTorRunningConfig().groups.isNotEmpty())
                // A successful user info load switches Backend.ak to the user's access key.
                assertTrue(Backend.loadUserInfo("stand-in-bduss").success)
                assertEquals("user-access-key-1", Backend.ak)
                assertTrue(Backend.getPayPackageList().success)
                // An empty token fails the load and puts the app's ak back.
                assertFalse(Backend.loadUserInfo("").success)
                assertEquals(appAk, Backend.ak)

                // With a wrong secret, the stub server rejects the signed request with HTTP 401,
                // which surfaces as HttpException.
                Backend.sk = "not-the-secret"
                val denied = assertThrows(HttpException::class.java) {
                    // assertThrows takes a plain lambda, so the suspend call needs its own
                    // runBlocking inside it.
                    runBlocking { Backend.getPayPackageList() }
                }
                assertEquals(401, denied.code())
            }
        } finally {
            Backend.ak = appAk
            Backend.sk = appSk
        }
    }

    /**
     * Builds a fresh LoadActivity, runs it through setup, and returns the first activity it
     * starts.
     */
    private fun load(): Intent {
        return startedBy(Robolectric.buildActivity(LoadActivity::class.java).setup().get())
    }

    private fun startedBy(activity: Activity): Intent {
        // Background work gets up to 30 seconds. Each 50 ms pass runs pending main-looper tasks
        // and then checks for a started activity.
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each started activity is seen
            // only once.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("LoadActivity opened nothing")
    }
}
