/*
 * Installs a downloaded package file through the platform PackageInstaller session API and shows a
 * cosmetic progress text while it works. onCreate reads the path extra, and install() runs on one
 * background thread. A plain .apk is streamed into a session and committed. Other files go through
 * XapkInstallerFactory: their apks are written into one session, or, for a single-apk package off
 * Xiaomi, handed to the installer object itself. Committing sends the result back to this activity
 * as an intent with PACKAGE_INSTALLED_ACTION, which handleIntent turns into a confirmation screen,
 * a toast, a dialog or finish; the session, its id and the status runnable are shared between the
 * worker thread, the main-thread handler and lifecycle callbacks.
 */
package com.baidu.gamebooster.boosterengine.install.core

import android.app.PendingIntent
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.baidu.gamebooster.boosterengine.R
import com.baidu.gamebooster.boosterengine.install.xapk.MultiApkXapkInstaller
import com.baidu.gamebooster.boosterengine.install.xapk.RomUtils
import com.baidu.gamebooster.boosterengine.install.xapk.SingleApkXapkInstaller
import com.baidu.gamebooster.boosterengine.install.xapk.XapkInstallerFactory
import com.baidu.gamebooster.boosterengine.utils.AlertDialogUtils
import com.baidu.gamebooster.boosterengine.utils.FileUtils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class InstallActivity : AppCompatActivity() {

    /**
     * Shown percentage, advanced only by increaseProgress and not tied to real install progress.
     */
    private var installProgress = 0
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; the
     * worker thread uses it to touch views.
     */
    private val mHandler = Handler()
    /**
     * Seeded with a fixed value, so the sequence of progress steps repeats on every run.
     */
    private val mRandom = Random(10)
    private var installXapkExectuor: ExecutorService? = null
    internal var xapkPath: String? = null
    internal var apkPaths: List<String>? = null
    /**
     * Stays -1 until initSession creates a session; onResume reads -1 as no session yet.
     */
    private var sessionId = -1
    /**
     * Open, uncommitted session; commitSession and abandonSession set it back to null so onDestroy
     * never abandons a committed one.
     */
    internal var mSession: PackageInstaller.Session? = null
    /**
     * Set while the MIUI warning dialog is showing so onResume does not close the page under it.
     */
    private var isShowDialog = false

    internal var mStatusTv: TextView? = null
    internal var mStatusRunnable: StatusRunnable? = null

    /**
     * Holds the activity weakly so a queued tick does not keep a destroyed activity alive; once it
     * is collected the tick does nothing and stops reposting itself.
     */
    class StatusRunnable(activity: InstallActivity) : Runnable {
        private val mActivityRef: WeakReference<InstallActivity> = WeakReference(activity)

        override fun run() {
            val activity = this.mActivityRef.get()
            activity?.handleStatus()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        Log.d("#####", "InstallActivity:onCreate:" + getIntent())
        val intent = getIntent()
        val extras = intent.extras
        // An intent with PACKAGE_INSTALLED_ACTION is the commit status sent by commitSession; here
        // its status and message are only logged before finish.
        if (PACKAGE_INSTALLED_ACTION == intent.action) {
            Log.d("#####", "InstallActivity:status:" + extras!!.getInt(PackageInstaller.EXTRA_STATUS))
            Log.d(
                "#####",
                "InstallActivity:message:" + extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE)
            )
            finish()
        }

        setContentView(R.layout.activity_install)

        mStatusTv = findViewById<TextView>(R.id.status_text)

        mStatusRunnable = StatusRunnable(this)

        initData()
        install()
    }

    /**
     * Each tick advances the progress and reschedules itself: an even tens digit waits 300 ms, an
     * odd one 500 ms, so 25 gives 300 ms and 37 gives 500 ms.
     */
    fun handleStatus() {
        increaseProgress()
        mStatusTv!!.text = "正在释放安装包 " + installProgress + "%..."

        if (installProgress / 10 % 2 == 0) {
            mHandler.postDelayed(mStatusRunnable!!, 300)
        } else {
            mHandler.postDelayed(mStatusRunnable!!, 500)
        }
    }

    private fun increaseProgress() {
        // Adds 0 to 9 per tick, so the value can pass 90 (88 plus 9 shows 97) before the next tick
        // pins it at 99.
        if (installProgress >= 90) {
            installProgress = 99
        } else {
            installProgress += mRandom.nextInt(10)
        }
    }

    private fun initData() {
        xapkPath = intent.getStringExtra(KEY_XAPK_PATH)
    }

    private fun install() {
        if (xapkPath == null) {
            finish()
            return
        }
        // Session creation and file copying do blocking I/O, so they run on a single worker
        // thread.
        installXapkExectuor = Executors.newSingleThreadExecutor()
        installXapkExectuor?.execute(object : Runnable {
            override fun run() {
                try {
                    //普通apk通过会话安装
                    if (xapkPath!!.endsWith(".apk")) {
                        try {
                            mSession = initSession()
                            addApkToInstallSession(xapkPath!!, mSession!!)
                            commitSession(mSession!!)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            abandonSession()
                        }

                        // The plain apk path returns before the progress ticks are posted and
                        // before the start text is shown.
                        return
                    }
                    // Starts the progress ticks on the main thread while the package is unpacked.
                    mHandler.post(mStatusRunnable!!)
                    //xapk文件安装
                    val xapkInstaller = XapkInstallerFactory.createXapkInstaller(xapkPath)
                    if (xapkInstaller is SingleApkXapkInstaller) {
                        // On Xiaomi ROMs even a single-apk package goes through a session;
                        // elsewhere the installer object installs it and this page closes.
                        if (RomUtils.isXiaomi()) {
                            apkPaths = xapkInstaller.apks
                            try {
                                mSession = initSession()
                                // A session is already open here, so both the null and the empty
                                // check abandon it before reporting failure.
                                if (apkPaths == null) {
                                    abandonSession()
                                    reportInstallFailure()
                                    return
                                }
                                if ((apkPaths as List<String>).isEmpty()) {
                                    abandonSession()
                                    reportInstallFailure()
                                    return
                                }
                                for (apkPath in apkPaths!!) {
                                    addApkToInstallSession(apkPath, mSession!!)
                                }
                                commitSession(mSession!!)
                            } catch (e: IOException) {
                                e.printStackTrace()
                                abandonSession()
                            }

                        } else {
                            xapkInstaller.installXapk(this@InstallActivity)
                            finish()
                        }
                    } else if (xapkInstaller is MultiApkXapkInstaller) {
                        apkPaths = xapkInstaller.apks
                        try {
                            mSession = initSession()

                            if (apkPaths == null) {
                                abandonSession()
                                reportInstallFailure()
                                return
                            }
                            if ((apkPaths as List<String>).isEmpty()) {
                                abandonSession()
                                reportInstallFailure()
                                return
                            }
                            for (apkPath in apkPaths!!) {
                                addApkToInstallSession(apkPath, mSession!!)
                            }
                            commitSession(mSession!!)
                        } catch (e: IOException) {
                            e.printStackTrace()
                            abandonSession()
                        }

                    }
                    // Reached after the xapk branches, including after a caught IOException; stops
                    // the ticks and shows the start text on the main thread.
                    mHandler.removeCallbacks(mStatusRunnable!!)
                    mHandler.post(object : Runnable {
                        override fun run() {
                            mStatusTv!!.text = "开始安装..."

                        }
                    })
                } catch (e: Exception) {
                    // Any other failure is printed, reported to the user, and the page closes.
                    e.printStackTrace()
                    reportInstallFailure()
                }

            }
        })
    }

    private fun reportInstallFailure() {
        // Removed at once and again on the main thread, since a tick already running there can
        // repost itself after the first removal.
        mHandler.removeCallbacks(mStatusRunnable!!)
        mHandler.post {
            mHandler.removeCallbacks(mStatusRunnable!!)
            Toast.makeText(applicationContext, "安装失败,解压文件可能已丢失或损坏，请重试", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    @Throws(IOException::class)
    internal fun initSession(): PackageInstaller.Session {
        val packageManager = packageManager
        val packageInstaller = packageManager.packageInstaller

        // Full-install mode with automatic location; the install reason, available from API 26,
        // marks the install as user-initiated.
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setInstallLocation(PackageInfo.INSTALL_LOCATION_AUTO)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.setInstallReason(PackageManager.INSTALL_REASON_USER)
        }
        sessionId = 0
        // Kept in the field so onResume can look this session up later.
        sessionId = packageInstaller.createSession(params)
        val session = packageInstaller.openSession(sessionId)
        return session

    }

    @Throws(IOException::class)
    internal fun addApkToInstallSession(filePath: String, session: PackageInstaller.Session) {
        Log.d("######", "addApkToInstallSession:$filePath")

        // The session entry is named after the file and sized to its full length; use closes both
        // streams even when a write throws.
        session.openWrite(FileUtils.getFileName(filePath), 0, File(filePath).length())
            .use { packageInSession ->
                BufferedInputStream(FileInputStream(filePath)).use { input ->

                    val buffer = ByteArray(16384)
                    var n: Int
                    // Copy the apk file into the install session
                    while (input.read(buffer).also { n = it } >= 0) {
                        packageInSession.write(buffer, 0, n)
                    }
                }
            }

    }

    internal fun commitSession(session: PackageInstaller.Session) {
        val intent = Intent(
            applicationContext,
            InstallActivity::class.java
        )
        intent.setAction(PACKAGE_INSTALLED_ACTION)
        // The result comes back as an intent to this activity carrying PACKAGE_INSTALLED_ACTION,
        // handled in onCreate or onNewIntent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)
        val statusReceiver = pendingIntent.intentSender
        session.commit(statusReceiver)
        // Closed and cleared after commit so a later abandonSession, such as from onDestroy,
        // leaves the committed install alone.
        session.close()
        mSession = null

    }

    /**
     * Abandons and closes the session and does nothing when no session was opened.
     */
    internal fun abandonSession() {
        if (mSession != null) {
            mSession!!.abandon()
            mSession!!.close()
            mSession = null
        }
    }

    @Override
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    @Override
    override fun onResume() {
        super.onResume()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                //sessionId为-1说明还没有创建安装会话,不处理
                if (sessionId == -1) {
                    return
                }
                // While the MIUI dialog is showing, its own buttons close the page.
                if (isShowDialog) {
                    return
                }
                val packageInstaller = getPackageManager().getPackageInstaller()
                // getSessionInfo returns null once the session no longer exists, for example after
                // it finished or was abandoned; the progress read below is only logged.
                val sessionInfo = packageInstaller.getSessionInfo(sessionId)

                Log.d("######", "sessionInfo:$sessionInfo")
                if (sessionInfo != null) {
                    var progress: Float
                    progress = sessionInfo.getProgress()
                    Log.d("######", "fuck:$progress")
                } else {
                    // 会话已不存在,关闭页面
                    finish()
                }
            }
        }
    }

    private fun handleIntent(intent: Intent) {

        Log.d("#####", "InstallActivity:handleIntent:" + intent)
        val extras = intent.extras
        if (PACKAGE_INSTALLED_ACTION == intent.action) {
            // -100 stays when extras are missing; it matches no status and falls into the unknown
            // branch, which finishes the page.
            var status: Int = -100
            var message: String? =""
            if (extras != null) {
                status = extras.getInt(PackageInstaller.EXTRA_STATUS)
                message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE)
            }
            Log.d("#####", "InstallActivity:status:" + status)
            Log.d("#####", "InstallActivity:message:" + message)

            when (status) {
                PackageInstaller.STATUS_PENDING_USER_ACTION ->
                    // The user has to confirm the install.
                    if (extras != null) {
                        Log.d("#####", "extras:" + extras)
                        val confirmIntent = extras.get(Intent.EXTRA_INTENT) as Intent?
                        try {
                            // Opens the system confirmation screen; if that throws, only Oppo
                            // devices get a toast and a closed page, and on others the page stays.
                            startActivity(confirmIntent)
                        } catch (e: SecurityException) {
                            if (RomUtils.isOppo()) {
                                Toast.makeText(applicationContext, "Oppo低版本手机无法安装此格式", Toast.LENGTH_LONG).show()
                                finish()
                            }
                        } catch (e: Exception) {
                            if (RomUtils.isOppo()) {
                                Toast.makeText(applicationContext, "Oppo低版本手机无法安装此格式", Toast.LENGTH_LONG).show()
                                finish()
                            }
                        }
                    }

                PackageInstaller.STATUS_SUCCESS ->
                    // Application installation succeeded.
                {
                    Toast.makeText(this, "安装成功!", Toast.LENGTH_SHORT).show()
                    finish()
                }

                // Only Xiaomi ROMs react, with a dialog whose every outcome finishes the page; on
                // other ROMs the page stays open.
                PackageInstaller.STATUS_FAILURE -> {
                    // MIUI上提示用户前往开发者选项
                    if (RomUtils.isXiaomi()) {
                        isShowDialog = true
                        AlertDialogUtils.showMIUIInstallWarningDialog(
                            this,
                            DialogInterface.OnClickListener { _, _ ->
                                startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                                finish()
                            },
                            DialogInterface.OnClickListener { _, _ ->
                                finish()
                            },
                            DialogInterface.OnDismissListener {
                                finish()
                            }
                        )
                    }
                }

                // These specific failures are only logged and the page is left open.
                PackageInstaller.STATUS_FAILURE_ABORTED, PackageInstaller.STATUS_FAILURE_BLOCKED, PackageInstaller.STATUS_FAILURE_CONFLICT, PackageInstaller.STATUS_FAILURE_INCOMPATIBLE, PackageInstaller.STATUS_FAILURE_INVALID, PackageInstaller.STATUS_FAILURE_STORAGE -> {
                    // Application installation failed.
                    Log.d("InstallActivity", "Install failed! " + status + ", " + message)
                }

                else -> {
                    // Unknown status received.
                    Toast.makeText(this, "安装失败,解压文件可能已丢失或损坏，请重试", Toast.LENGTH_SHORT).show()
                    finish()
                    Log.d("InstallActivity", "Unrecognized status received from installer: " + status)

                }
            }
        }
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        // shutdown refuses new tasks but lets a running install task finish.
        if (installXapkExectuor != null) {
            if (!installXapkExectuor!!.isShutdown()) {
                installXapkExectuor!!.shutdown()
            }
        }
        // Abandons only a session that is still open, since committed ones were already cleared.
        abandonSession()
    }


    companion object {
        private val TAG = "InstallActivity"
        /**
         * Must match the action checked in onCreate and handleIntent so status intents are
         * recognised.
         */
        private val PACKAGE_INSTALLED_ACTION = "com.baidu.common.SESSION_API_PACKAGE_INSTALLED"
        /**
         * Extra key that AppInstaller uses to pass the package file path.
         */
        const val KEY_XAPK_PATH = "xapk_path"
    }

    @Override
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
