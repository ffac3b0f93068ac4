/*
 * Drives game downloads through GameDetailActivity and MainActivity's list against a stub server
 * that is started fresh for each test. setUp fixes the order: instant animations, mounted storage
 * with free blocks, the server, loadAsLoadActivity, and then MainActivity, which binds the
 * download service and registers the package receiver. The tests cover an xapk install through a
 * PackageInstaller session, pausing, resuming and deleting a download, and the free-space and
 * concurrent-download limits. They poll the UI with await. The package names in the companion
 * object tie each test to the games the server lists.
 */
package com.baidu.gamebooster.download

import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.BoosterApp
import com.baidu.gamebooster.GameDetailActivity
import com.baidu.gamebooster.MainActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.install.core.InstallActivity
import com.baidu.gamebooster.await
import com.baidu.gamebooster.loadAsLoadActivity
import com.baidu.gamebooster.dialogShowing
import com.baidu.gamebooster.tapInDialog
import com.baidu.ybb.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import stubserver.Servers
import stubserver.StubServer
import java.io.File
import java.time.Duration

/** Download a game (xapk through the installer session), pause, resume and delete it, the download rules, the added-package broadcast. */
@RunWith(RobolectricTestRunner::class)
class DownloadJobsTest {
    private val app = RuntimeEnvironment.getApplication() as BoosterApp
    private lateinit var server: StubServer
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // A duration scale of 0 makes animators end at once, so the awaits below never wait on an
        // animation.
        ValueAnimator.setDurationScale(0f)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // a device's shared storage, with room
        // 1 shl 20 blocks in total, with 1 shl 19 (half) free and available, so the free space
        // reported to the engine is not zero.
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19)
        // The server is started before the app loads its data, so every pull reaches it.
        server = Servers.start(app.getString(R.string.server_url))
        loadAsLoadActivity(app)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get() // binds the download service, registers the receivers
    }

    @After
    fun tearDown() {
        // Waits until no repository work still holds the data lock before the server is stopped;
        // otherwise a late request could fail or leak into the next test.
        await { !BoosterEngine.boosterAppRepository.dataMutex().isLocked }
        server.stop()
    }

    @Test
    fun downloadAnXapkAndInstallItThroughASession() {
        val detail = openDetail(XAPK_GAME)
        val button = detail.findViewById<TextView>(R.id.btn_text)
        button.performClick()
        // The first dialog is answered on the yes button; the second dialog's download button then
        // starts the job.
        tapInDialog(R.id.yes) // on mobile data: download anyway
        tapInDialog(R.id.boost_download_btn)
        await { button.text == "安装" }
        button.performClick()
        await { shadowOf(detail).peekNextStartedActivity() != null }

        // The intent that the detail page started is handed to a real InstallActivity, whose
        // controller is kept so that newIntent can deliver the installer's answers.
        val installing = Robolectric.buildActivity(InstallActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        val install = installing.get()
        await { install.findViewById<TextView>(com.baidu.gamebooster.boosterengine.R.id.status_text).text == "开始安装..." }
        val unpacked = File(app.externalCacheDir, XAPK_GAME)
        // The two split APKs are unpacked into a folder named after the package. They are sorted
        // so that the listing order does not matter.
        assertEquals(listOf("com.demo.dragonvoyage.apk", "config.arm64_v8a.apk"), unpacked.list()!!.sorted())
        val obb = "Android/obb/$XAPK_GAME/main.10.$XAPK_GAME.obb"
        // The OBB is moved to shared storage under the game's obb folder; the 10 in its name
        // matches the versionCode 10 registered below.
        assertEquals(16384L, File(Environment.getExternalStorageDirectory(), obb).length())
        assertEquals(1, app.packageManager.packageInstaller.allSessions.size)
        // the session committed: the installer answers to the app's status receiver, the open install screen (single-top)
        val status = shadowOf(app).nextStartedActivity
        assertEquals("com.baidu.common.SESSION_API_PACKAGE_INSTALLED", status.action)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.packageManager.getActivityInfo(status.component!!, 0).launchMode)
        val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
        // A pending-user-action status that carries EXTRA_INTENT must make the install screen
        // start that intent, which is checked by its action.
        installing.newIntent(Intent(status).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
            .putExtra(Intent.EXTRA_INTENT, confirm))
        assertEquals(confirm.action, shadowOf(install).nextStartedActivity.action) // the installer's confirmation screen
        // A success status shows the toast and finishes the install screen.
        installing.newIntent(Intent(status).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        assertEquals("安装成功!", ShadowToast.getTextOfLatestToast())
        assertTrue(install.isFinishing)

        // the system installs it and broadcasts the added package: the Boost tab lists it to boost, the page turns
        // to boosting, the files go
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = XAPK_GAME
            it.versionCode = 10
            it.applicationInfo = ApplicationInfo().also { a -> a.packageName = XAPK_GAME }
        })
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$XAPK_GAME")))
        val list = main.findViewById<RecyclerView>(R.id.list)
        await {
            rows(list).any {
                it.findViewById<TextView>(R.id.name)?.text == XAPK_GAME && it.findViewById<TextView>(R.id.btn_text)?.text == "加速"
            }
        }
        await { button.text == "加速" }
        // Both the downloaded .xapk and the unpacked folder must be gone after the install.
        assertFalse(File(app.externalCacheDir, "$XAPK_GAME.xapk").exists() || unpacked.exists())
    }

    @Test
    fun pauseResumeAndDeleteADownload() {
        val detail = openDetail(GAME)
        val button = detail.findViewById<TextView>(R.id.btn_text)
        button.performClick()
        tapInDialog(R.id.yes)
        tapInDialog(R.id.boost_download_btn)
        // One or two digits with a non-zero first digit, such as 5% or 42%. 0% and 100% don't
        // match, so the pause lands mid-download.
        await { button.text.matches(Regex("[1-9][0-9]?%")) } // its progress
        button.performClick() // pause
        await { button.text == "已暂停" }
        button.performClick() // resume: no download dialog for a paused one
        tapInDialog(R.id.yes)
        await { button.text == "安装" }
        val file = File(app.externalCacheDir, "$GAME.apk")
        // The full 81920 bytes after the resume show that the download went on to completion.
        assertEquals(81920L, file.length())

        // deleted from the Boost tab, which asks first
        val list = main.findViewById<RecyclerView>(R.id.list)
        var row: View? = null
        // The lambda assigns row as a side effect and is retried until a row with that name is
        // attached.
        await { row = rows(list).firstOrNull { it.findViewById<TextView>(R.id.name)?.text == "峡谷竞技场" }; row != null }
        row!!.findViewById<View>(R.id.delete_download).performClick()
        await { dialogText() == "是否删除这个下载任务" }
        tapInDialog(R.id.yes)
        await { button.text == "下载" }
        assertFalse(file.exists())
    }

    @Test
    fun freeSpaceAndThreeAtOnceRules() {
        // A map of the downloadable games keyed by package name; changes to its entries are seen
        // by the engine calls below.
        val apps = runBlocking { BoosterEngine.boosterAppRepository.getDownloadApps() }
        // a game bigger than the free space: warned, and not downloaded when declined
        apps.getValue(OTHER_GAME).byteSize = BoosterEngine.getExternalStorageFreeSpace()
        val detail = openDetail(OTHER_GAME)
        val button = detail.findViewById<TextView>(R.id.btn_text)
        button.performClick()
        tapInDialog(R.id.yes)
        await { dialogText().startsWith("手机剩余空间为") }
        tapInDialog(R.id.no)
        // Declining leaves the game's status at 0, the same as before the click.
        assertEquals(0, BoosterEngine.getDownloadAppStatus(apps.getValue(OTHER_GAME)).toInt())

        // three downloads running: a fourth is refused
        val running = listOf(GAME, XAPK_GAME, "com.demo.starracer").map { apps.getValue(it) }
        running.forEach { BoosterEngine.startDownload(it) }
        // All three jobs must reach status 3 before the fourth click, or the limit dialog would
        // not appear.
        await { running.all { it.downloadStatus.toInt() == 3 } }
        button.performClick()
        await { dialogText() == "达到最大同时下载数目，请下载完当前游戏再开启新下载" }
        tapInDialog(R.id.yes)
        assertEquals(0, BoosterEngine.getDownloadAppStatus(apps.getValue(OTHER_GAME)).toInt())
        // The three jobs are deleted so that no download runs into the next test.
        running.forEach { BoosterEngine.delDownload(it) }
        await { running.all { it.downloadStatus.toInt() == -2 } } // stopped before the next test
    }

    /**
     * Opens the detail page for pkg as a DownloadApp, and waits until the button shows its initial
     * label so callers start from a loaded page.
     */
    private fun openDetail(pkg: String): GameDetailActivity {
        val detail = Robolectric.buildActivity(GameDetailActivity::class.java, Intent(app, GameDetailActivity::class.java)
            .putExtra("app_package_name", pkg).putExtra("appType", "DownloadApp")).setup().get()
        await { detail.findViewById<TextView>(R.id.btn_text).text == "下载" }
        return detail
    }

    /**
     * Only the rows the RecyclerView has attached are included; rows scrolled out of view are not.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Returns the empty string when no dialog shows. A dialog without main_tv yields the string
     * "null", because toString is called on a null text.
     */
    private fun dialogText() =
        if (dialogShowing()) ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.main_tv)?.text.toString() else ""

    companion object {
        const val XAPK_GAME = "com.demo.dragonvoyage"
        const val GAME = "com.demo.arena"
        const val OTHER_GAME = "com.demo.farmtown"
    }
}
