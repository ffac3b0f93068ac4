package com.baidu.gamebooster

import com.baidu.gamebooster.boosterengine.data.backend.Backend
import com.baidu.ybb.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import stubserver.Servers

@RunWith(RobolectricTestRunner::class)
class LoadRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun requestsAreSignedWithTheAppKeysThenTheUserKeys() {
        val server = Servers.start(app.getString(R.string.server_url))
        val appAk = Backend.ak
        val appSk = Backend.sk
        try {
            Backend.init(app, "mother", "1.4.9", "cuid-sign", true)
            runBlocking {
                assertTrue(Backend.getBriviTorRunningConfig().groups.isNotEmpty())
                assertTrue(Backend.loadUserInfo("stand-in-bduss").success)
                assertEquals("user-access-key-1", Backend.ak)
                assertTrue(Backend.getPayPackageList().success)
                assertFalse(Backend.loadUserInfo("").success)
                assertEquals(appAk, Backend.ak)

                Backend.sk = "not-the-secret"
                val denied = assertThrows(HttpException::class.java) {
                    runBlocking { Backend.getPayPackageList() }
                }
                assertEquals(401, denied.code())
            }
        } finally {
            Backend.ak = appAk
            Backend.sk = appSk
            server.stop()
        }
    }
}
