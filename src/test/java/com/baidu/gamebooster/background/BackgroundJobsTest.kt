/*
 * Tests background work from its triggers: a stat event, an uncaught crash, a bind to
 * BoosterAppService, MonitorService's cycles and the engine's broadcasts. Each test starts the
 * server at the app's configured URL and runs the app's init first. Results are read from the
 * routes' recorded requests, from started-service intents and from BoosterEngine.appBoostEvent.
 * The test takes the ROM's side with a Binder of its own. It sets the running-services list so the
 * VPN service appears to run or stop.
 */
package com.baidu.gamebooster.background

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Environment
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BoosterEvent
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.crash.CrashHandler
import com.baidu.gamebooster.crash.CrashService
import com.baidu.gamebooster.floatmenu.server.FloatServer
import com.baidu.gamebooster.service.BoosterAppService
import com.baidu.gamebooster.service.MonitorService
import com.baidu.gamebooster.service.MsgReceiveService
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
import org.robolectric.shadows.ShadowServiceManager
import stubserver.BoosterRoutes
import stubserver.Servers
import stubserver.StubServer

/**
 * Background jobs from their starts (an event, a crash, a bind, a service start, the engine's broadcasts), against
 * the stand-ins; the test plays the ROM's binder service and the VPN engine.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    /**
     * Cast to BoosterApp because callInit is called on it in setUp.
     */
    private val app = RuntimeEnvironment.getApplication() as BoosterApp
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // The app's requests go to the configured server_url, so the server must be listening
        // there before init runs.
        server = Servers.start(app.getString(R.string.server_url))
        // Init runs after the server is up, so any calls it makes during start reach the routes.
        app.callInit()
    }

    @After
    fun tearDown() {
        // Stops the server this test started in setUp.
        server.stop()
    }

    @Test
    fun statEventReachesTheStatServiceAndTheBoosterServer() {
        // eventBooster suspends, so it is run to completion here before the routes are read.
        runBlocking { AppStat.eventBooster(app, "com.example.game", "HK", "page_boost") }
        val routes = BoosterRoutes.current()
        // The two reports may arrive at different times, so the loop waits until both have come
        // in: the stat event and the "deme" report.
        await { routes.statEvents().any { it.contains("event_booster") } && routes.reports("deme").isNotEmpty() }
        // The "fact" field holds JSON text, so the check looks for the key and value pair as a
        // substring.
        assertTrue(routes.reports("deme")[0]["fact"]!!.contains("\"btyp\":\"click\""))
    }

    @Test
    fun uncaughtExceptionWritesTheLogAndCrashServiceReportsIt() {
        // The crash handler writes its log under external storage, so the storage permissions are
        // granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        var passedOn: Throwable? = null
        // Catches whatever the crash handler hands on to the handler that was set before it, so
        // the test can check the crash was passed on.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn = e }
        try {
            // init must come after the default handler is replaced above, because the assertion
            // below expects the crash to reach that handler.
            CrashHandler.instance.init(app)
            // join waits until the thread has died, so the handlers have finished before anything
            // is checked.
            Thread { throw IllegalStateException("crash-in-test") }.apply { start(); join() }
        } finally {
            // Puts the real default handler back even if init or the thread throws, so later tests
            // are not affected.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals("crash-in-test", passedOn!!.message)
        // single() also checks that exactly one log file was written; an empty or larger directory
        // fails here.
        val log = File(Environment.getExternalStorageDirectory(), "RFBooster/log").listFiles()!!.single()
        assertTrue(log.readText().contains("crash-in-test"))

        // The crash handler started CrashService; its intent is taken from the queue so the
        // service can be run with it.
        val started = shadowOf(app).nextStartedService
        assertEquals(CrashService::class.java.name, started.component!!.className)
        // The service is built with the crash's own intent and started by hand, with flags 0 and
        // start id 1.
        Robolectric.buildService(CrashService::class.java, started).create().startCommand(0, 1)
        val routes = BoosterRoutes.current()
        await { routes.reports("deme").any { it["fact"]!!.contains("\"btyp\":\"crash\"") } }
        // single() checks that only one crash report was sent and that its body carries the
        // exception message.
        assertTrue(routes.reports("deme").single()["body"]!!.contains("crash-in-test"))
    }

    @Test
    fun boundClientReadsTheBoostedPackageAndWhetherABoostRuns() {
        var binder: IBinder? = null
        app.bindService(Intent().setClassName(app, BoosterAppService::class.java.name), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                binder = service
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        // Idling lets the bind finish, so the connection callback has set binder before the first
        // call.
        shadowOf(Looper.getMainLooper()).idle()
        fun call(code: Int): Parcel {
            // The interface token must match the service's descriptor, or the stub would reject
            // the call.
            val data = Parcel.obtain().apply { writeInterfaceToken("com.baidu.ybb.YBBLinkageAidlInterface") }
            val reply = Parcel.obtain()
            assertTrue(binder!!.transact(code, data, reply, 0))
            // The reply is rewound before reading; readException throws if the service wrote an
            // exception instead of a result.
            reply.setDataPosition(0)
            reply.readException()
            return reply
        }
        // With no current booster app and no VPN running, code 1 returns an empty string and code
        // 2 returns 0.
        assertEquals("", call(1).readString())
        assertEquals(0, call(2).readInt())

        runBlocking { BoosterEngine.boosterAppRepository.setCurrentBoosterApp(InstalledApp().apply { packageName = "com.example.game" }) }
        // Both inputs change before the calls: the current app gives code 1's package, and the
        // running VPN service makes code 2 return 1.
        setVpnRunning(true)
        assertEquals("com.example.game", call(1).readString())
        assertEquals(1, call(2).readInt())
        // BoosterEngine's repository is reached statically, so the current app is cleared to keep
        // it from reaching later tests.
        runBlocking { BoosterEngine.boosterAppRepository.setCurrentBoosterApp(null) }
    }

    @Test
    fun monitorServiceReportsTheVpnStateToTheRomEachCycleAndToTheServerWhileOnAndOnceAfter() {
        val forwarded = mutableListOf<String>()
        val rom = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Only calls with this code and first int are handled; anything else returns
                // false, so unexpected calls are not recorded.
                if (code != 25 || data.readInt() != 9901) return false
                // Each call carries two strings, a payload and a target class name, recorded as
                // "payload -> target".
                forwarded.add(data.readString() + " -> " + data.readString())
                reply!!.writeInt(1)
                return true
            }
        }
        ShadowServiceManager.addBinderService("BrivitorRomService", IInterface::class.java, IInterface { rom })
        // The shadow's private binderServices map is reached by reflection; this breaks if
        // Robolectric renames the field.
        val romServices = ShadowServiceManager::class.java.getDeclaredField("binderServices")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>
        // Stores rom as the entry's cached binder, so a lookup of the service returns this Binder
        // itself.
        romServices["BrivitorRomService"]!!.let { it.javaClass.getDeclaredField("cachedBinder").apply { isAccessible = true }.set(it, rom) }
        try {
            setVpnRunning(true)
            Robolectric.buildService(MonitorService::class.java).create()
            val reports = { BoosterRoutes.current().reports("vpn-status") }
            // Plain idle here does not move the clock, so MonitorService runs no extra cycles
            // while the test waits.
            await(advance = false) { reports().size == 1 }
            assertEquals("1", reports()[0]["status"])
            assertEquals("accelerate", reports()[0]["type"])
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // While the VPN runs, a second of looper time is enough for the monitor to start
            // FloatServer.
            assertEquals(FloatServer::class.java.name, shadowOf(app).nextStartedService.component!!.className)

            setVpnRunning(false)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            // After the VPN stops, a later cycle sends a second report with status "0".
            await(advance = false) { reports().size == 2 }
            assertEquals("0", reports()[1]["status"])
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            Thread.sleep(500)
            // Ten more seconds and a pause add no new report, so the server is told about the off
            // state only once.
            assertEquals(2, reports().size)
            // The ROM still got a call on each of the three cycles; the last one carries status
            // "0" and targets MsgReceiveService.
            assertEquals(3, forwarded.size)
            assertTrue(forwarded[2].contains("\"status\":\"0\"") && forwarded[2].endsWith(" -> " + MsgReceiveService::class.java.name))
        } finally {
            // Removes the ROM entry so later tests cannot find the service.
            romServices.remove("BrivitorRomService")
        }
    }

    @Test
    fun engineBroadcastsBecomeBoosterEvents() {
        // Called first so the engine's broadcast receivers are in place before anything is sent.
        BoosterEngine.onFloatServiceCreate()
        fun send(action: String, extra: String? = null) {
            // The package is set so the broadcast goes to this app only; the extra, if any,
            // travels under TRD_STRING.
            val intent = Intent("com.baidu.yunjiasu.tornadosdk.$action").setPackage(app.packageName)
            if (extra != null) intent.putExtra("TRD_STRING", extra)
            app.sendBroadcast(intent)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The same state "302" maps to different events depending on the error code sent just
        // before it: "20003" gives ERR_NO_BALANCE here, "10001" gives BOOSTER_ERROR below.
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

    private fun setVpnRunning(running: Boolean) {
        // The app checks whether the VPN runs by looking for TrdVpnService among the running
        // services; an empty list reads as stopped.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(if (running) listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, TrdVpnService::class.java)
        }) else listOf())
    }

    /**
     * Unlike the shared await, this one can skip moving the clock, for tests where extra time
     * would trigger extra timed work.
     */
    private fun await(advance: Boolean = true, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            // With advance, each pass moves the clock 50 ms; without it, only tasks already due
            // are run.
            if (advance) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) else shadowOf(Looper.getMainLooper()).idle()
            // The pause gives work on other threads time to finish between checks.
            Thread.sleep(20)
        }
    }
}
