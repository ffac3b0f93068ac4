package com.baidu.gamebooster.background

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Parcel
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.crash.CrashHandler
import com.baidu.gamebooster.crash.CrashService
import com.baidu.gamebooster.service.BoosterAppService
import com.baidu.yunjiasu.tornadosdk.TrdVpnService
import com.baidu.ybb.R
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.BoosterRoutes
import stubserver.Servers
import stubserver.StubServer

/** Background jobs from their starts (an event, a crash, a bind, the engine's broadcasts), against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val app = RuntimeEnvironment.getApplication() as BoosterApp
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = Servers.start(app.getString(R.string.server_url))
        app.callInit()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun statEventReachesTheStatServiceAndTheBoosterServer() {
        runBlocking { AppStat.eventBooster(app, "com.example.game", "HK", "page_boost") }
        val routes = BoosterRoutes.current()
        await { routes.statEvents().any { it.contains("event_booster") } && routes.reports("deme").isNotEmpty() }
        assertTrue(routes.reports("deme")[0]["fact"]!!.contains("\"btyp\":\"click\""))
    }

    @Test
    fun uncaughtExceptionWritesTheLogAndCrashServiceReportsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        var passedOn: Throwable? = null
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        try {
            CrashHandler.instance.init(app)
            Thread { throw IllegalStateException("crash-in-test") }.apply { start(); join() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals("crash-in-test", passedOn!!.message)
        val log = File(Environment.getExternalStorageDirectory(), "RFBooster/log").listFiles()!!.single()
        assertTrue(log.readText().contains("crash-in-test"))

        val started = shadowOf(app).nextStartedService
        assertEquals(CrashService::class.java.name, started.component!!.className)
        Robolectric.buildService(CrashService::class.java, started).create().startCommand(0, 1)
        val routes = BoosterRoutes.current()
        await { routes.reports("deme").any { it["fact"]!!.contains("\"btyp\":\"crash\"") } }
        assertTrue(routes.reports("deme").single()["body"]!!.contains("crash-in-test"))
    }

    @Test
    fun boundClientReadsTheBoostedPackageAndWhetherABoostRuns() {
        val binder = Robolectric.buildService(BoosterAppService::class.java).create().get().onBind(Intent())
        fun call(code: Int): Parcel {
            val data = Parcel.obtain().apply { writeInterfaceToken("com.baidu.ybb.YBBLinkageAidlInterface") }
            val reply = Parcel.obtain()
            assertTrue(binder.transact(code, data, reply, 0))
            reply.setDataPosition(0)
            reply.readException()
            return reply
        }
        assertEquals("", call(1).readString())
        assertEquals(0, call(2).readInt())

        runBlocking { BoosterEngine.boosterAppRepository.setCurrentBoosterApp(InstalledApp().apply { packageName = "com.example.game" }) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, TrdVpnService::class.java)
        }))
        assertEquals("com.example.game", call(1).readString())
        assertEquals(1, call(2).readInt())
        runBlocking { BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null) }
    }

    @Test
    fun engineBroadcastsBecomeBoosterEvents() {
        BoosterEngine.onFloatServiceCreate()
        fun send(action: String, extra: String? = null) {
            val intent = Intent("com.baidu.yunjiasu.tornadosdk.$action").setPackage(app.packageName)
            if (extra != null) intent.putExtra("TRD_STRING", extra)
            app.sendBroadcast(intent)
            shadowOf(Looper.getMainLooper()).idle()
        }
        send("t2t.RTI_ERROR_CODE", "20003")
        send("t2t.RTI_STATE", "302")
        assertEquals(BoosterEvent.ERR_NO_BALANCE, BoosterEngine.appBoostEvent.value)
        send("t2t.RTI_ERROR_CODE", "10001")
        send("t2t.RTI_STATE", "302")
        assertEquals(BoosterEvent.BOOSTER_ERROR, BoosterEngine.appBoostEvent.value)
        send("t2t.RTI_STATE", "401")
        assertEquals(BoosterEvent.BOOSTER_STOP_OK, BoosterEngine.appBoostEvent.value)
        send("vpnservice.EXIT")
        assertEquals(BoosterEvent.VPN_EXIT, BoosterEngine.appBoostEvent.value)
    }

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
