/*
 * Wraps the FileDownloader library to download installable packages for DownloadApp entries into
 * the app's external cache directory. Each task is found again by an id built from the app's url
 * and its file path, so every status, progress and pause call rebuilds that path from the package
 * name and install type. Listener callbacks copy byte counts and status onto the DownloadApp, post
 * it through appDownloadEvent, and record the speed in a per-package cache that
 * getDownloadAppSpeed reads. One shared instance comes from with(context).
 */
package com.baidu.gamebooster.boosterengine.download

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloadServiceProxy
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.util.FileDownloadUtils
import java.io.File
import java.io.RandomAccessFile
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.zeroturnaround.zip.commons.FileUtils

class Downloader(private val context: Context) {


    /**
     * Read once per instance. It is true only the first time the "downloader" preferences are read
     * on this install, because the flag is written back as false straight away.
     */
    var isDownloadFirstOpen = context.getSharedPreferences("downloader", 0).run {
        getBoolean("first_open", true).also {
            if (it) edit().putBoolean("first_open", false).apply()
        }
    }


    /**
     * Last known progress for one package, keyed by packageName in cache; speed is kept only here.
     */
    class DownloadInfo(
        var packageName: String,
        var soFarBytes: Long,
        var totalBytes: Long,
        var speed: Int,
        var status: Byte
    )

    private val cache = ConcurrentHashMap<String, DownloadInfo>()

    /**
     * Updates the app object in place and posts it. LiveData.postValue delivers on the main
     * thread, and if several posts arrive before delivery, observers get only the last one.
     */
    private fun cacheDownloadInfo(
        app: DownloadApp,
        packageName: String,
        soFarBytes: Long,
        totalBytes: Long,
        speed: Int,
        status: Byte
    ) {
        app.soFarBytes = soFarBytes
        app.totalBytes = totalBytes
        app.downloadStatus = status
        appDownloadEvent.postValue(app)
        if (cache.containsKey(packageName)) {
            cache[packageName]!!.speed = speed
            cache[packageName]!!.soFarBytes = soFarBytes
            cache[packageName]!!.totalBytes = totalBytes
            cache[packageName]!!.status = status
        } else {
            cache[packageName] = DownloadInfo(packageName, soFarBytes, totalBytes, speed, status)
        }
    }


    /**
     * Does nothing while the library reports the task as in progress or completed; paused, errored
     * or unknown tasks are started again. The app is set as the task tag so that each callback can
     * get it back.
     */
    fun startDownload(app: DownloadApp) {
        if (!isDownloading(app) && !isDownloaded(app)) {
            FileDownloader.getImpl().create(app.url)
                .setPath(getFilePath(app))
                .setListener(object : FileDownloadLargeFileListener() {
                    private var mEventTime = -1L
                    // Paused keeps the byte counts but sets the speed to 0.
                    override fun paused(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                        val app = task.tag as DownloadApp
                        Log.d(
                            "######",
                            "downloader:" + app.name + ":paused:" + getStringState(task.status) + ":" + soFarBytes + "/" + totalBytes
                        )
                        cacheDownloadInfo(app, app.packageName!!, soFarBytes, totalBytes, 0, task.status)
                    }

                    override fun pending(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                        val app = task.tag as DownloadApp
                        Log.d("######", "downloader:" + app.name + ":pending:" + getStringState(task.status))
                        cacheDownloadInfo(app, app.packageName!!, soFarBytes, totalBytes, 0, task.status)
                    }


                    override fun progress(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                        val app = task.tag as DownloadApp
                        Log.d(
                            "######",
                            "downloader:" + app.name + ":progress:" + getStringState(task.status) + ":" + soFarBytes + "/" + totalBytes
                        )
                        cacheDownloadInfo(app, app.packageName!!, soFarBytes, totalBytes, task.speed, task.status)
                    }

                    // Error, warn and completed all reset the counts and speed to 0, so
                    // getDownloadAppTotal falls back to the file length once a task has completed.
                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        val app = task.tag as DownloadApp
                        Log.d("######", "downloader:" + app.name + ":error:" + getStringState(task.status))
                        cacheDownloadInfo(app, app.packageName!!, 0, 0, 0, task.status)
                    }

                    override fun warn(task: BaseDownloadTask) {
                        val app = task.tag as DownloadApp
                        Log.d("######", "downloader:" + app.name + ":warn:" + getStringState(task.status))
                        cacheDownloadInfo(app, app.packageName!!, 0, 0, 0, task.status)
                    }

                    override fun completed(task: BaseDownloadTask) {
                        // Removes the library's stored record for this task id before the final
                        // status is cached.
                        FileDownloadServiceProxy.getImpl().clearTaskData(task.getId())
                        val app = task.tag as DownloadApp
                        Log.d("######", "downloader:" + app.name + ":completed:" + getStringState(task.status))
                        cacheDownloadInfo(app, app.packageName!!, 0, 0, 0, task.status)
                    }
                })
                .setTag(app)
                .start()
        }
    }

    /**
     * Example: package "com.x.game" with an installPkgType whose text is "XAPK" gives
     * "<externalCacheDir>/com.x.game.xapk". The library id depends on this path, so changing the
     * format makes existing tasks impossible to find.
     */
    fun getFilePath(app: DownloadApp): String {
        return "${getDownloadDir()}${File.separator}${app.packageName}.${app.installPkgType.toString().lowercase(Locale.getDefault())}"
    }

    private fun getDownloadDir(): String {
        // externalCacheDir is null when external storage is unavailable, and the !! then throws a
        // NullPointerException.
        return context.externalCacheDir!!.path

    }

    /**
     * Pauses only by id; the cache and the app are updated later by the paused callback.
     */
    fun pauseDownload(app: DownloadApp) {
        FileDownloader.getImpl().pause(getDownloadAppID(app))
    }
    /**
     * Fills the app from the library's own state, which works even when no listener from this
     * instance is attached.
     */
    fun updateDownloadApp(app: DownloadApp){
        app.downloadTaskID = getDownloadAppID(app)
        app.downloadStatus = getDownloadAppStatus(app)
        app.soFarBytes = getDownloadAppSoFar(app)
        app.totalBytes = getDownloadAppTotal(app)
    }
    /**
     * Collects the apps whose own downloadStatus is positive (pending 1, connected 2, progress 3,
     * retry 5, started 6) so the caller can pass them to startAll later. pauseAll then stops every
     * library task, not only the listed ones.
     */
    fun pauseAll(apps: List<DownloadApp>): List<DownloadApp> {
        val downloadingApps = ArrayList<DownloadApp>()
        apps.forEach {
            if (it.downloadStatus > 0) {
                downloadingApps.add(it)
            }
        }
        FileDownloader.getImpl().pauseAll()
        return downloadingApps
    }

    /**
     * Each app goes through the guard in startDownload, so tasks that are running or finished are
     * skipped.
     */
    fun startAll(apps: List<DownloadApp>) = apps.forEach { startDownload(it) }


    /**
     * Counts from each app's stored field, not from the library, and only progress (3) counts;
     * pending or connected apps are left out.
     */
    fun getDownloadingCount(apps: List<DownloadApp>): Int {
        var count = 0
        apps.forEach {
            if (it.downloadStatus == FileDownloadStatus.progress) {
                count++
            }
        }
        return count
    }

    /**
     * Emits the DownloadApp that changed on each listener callback and on delDownloadTask.
     */
    val appDownloadEvent = MutableLiveData<DownloadApp>()

    fun getDownloadAppStatus(app: DownloadApp): Byte {
        return FileDownloader.getImpl().getStatus(app.url, getFilePath(app))
    }

    fun getDownloadAppSoFar(app: DownloadApp): Long {
        return FileDownloader.getImpl().getSoFar(getDownloadAppID(app))
    }

    /**
     * 0 before any progress callback, and also after pause, error, warn, completion or deletion.
     */
    fun getDownloadAppSpeed(app: DownloadApp): Int {
        return if (cache.containsKey(app.packageName)) {
            cache[app.packageName]!!.speed
        } else {
            0
        }
    }


    /**
     * After completion the callbacks zero the counts, so the size is read from the downloaded file
     * instead.
     */
    fun getDownloadAppTotal(app: DownloadApp): Long {
        //等于-3是完成状态
        return if (getDownloadAppStatus(app) == FileDownloadStatus.completed) {
            File(getFilePath(app)).length()
        } else {
            FileDownloader.getImpl().getTotal(getDownloadAppID(app))
        }

    }

    fun isDownloading(app: DownloadApp): Boolean {
        return getDownloadAppStatus(app) == FileDownloadStatus.progress
    }

    fun isFirstOpen(): Boolean {
        return isDownloadFirstOpen
    }


    /**
     * Uses the same positive-status rule as pauseAll and returns at the first match; an empty list
     * gives false.
     */
    fun isDownloading(apps: List<DownloadApp>): Boolean {
        apps.forEach {
            if (it.downloadStatus > 0) {
                return true
            }
        }
        return false
    }

    /**
     * The same url and path always give the same id, which links calls across instances and
     * restarts.
     */
    private fun getDownloadAppID(app: DownloadApp): Int {
        return FileDownloadUtils.generateId(app.url, getFilePath(app))
    }


    fun isDownloaded(app: DownloadApp): Boolean {
        return getDownloadAppStatus(app) == FileDownloadStatus.completed
    }

    /**
     * Clears the library's task for this id and path, then records status -5, which getStringState
     * shows as an empty string.
     */
    fun delDownloadTask(app: DownloadApp) {
        FileDownloader.getImpl().clear(getDownloadAppID(app), getFilePath(app))
        cacheDownloadInfo(app, app.packageName!!, 0, 0, 0, (-5).toByte())
    }

    companion object {
        private var instance: Downloader? = null
        /**
         * Keeps the first context passed in for the life of the process; contexts passed later are
         * ignored.
         */
        fun with(context: Context): Downloader {
            if (instance == null) {
                instance = Downloader(context)
            }
            return instance!!
        }
    }

    /**
     * Deletes the directory named after the package and the .apk, .apks and .xapk files of that
     * name. An exception is printed, and any deletions after the failing step are skipped.
     */
    fun delDownloadFilesByPackageName(packageName: String) {
        try {
            val apkDir: File = File(getDownloadDir() + File.separator + packageName)
            val apk: File = File(getDownloadDir() + File.separator + packageName + ".apk")
            val apks: File = File(getDownloadDir() + File.separator + packageName + ".apks")
            val xapk: File = File(getDownloadDir() + File.separator + packageName + ".xapk")
            // delete apk dir
            if (null != apkDir && apkDir.exists() && apkDir.isDirectory) {
                FileUtils.deleteDirectory(apkDir)
            }
            // delete apk
            if (null != apk && apk.exists()) {
                apk.delete()
            }
            // delete apks
            if (null != apks && apks.exists()) {
                apks.delete()
            }
            // delete xapk
            if (null != xapk && xapk.exists()) {
                xapk.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks only that the first four bytes match; a missing file, a file shorter than four bytes
     * or any read error gives false.
     */
    fun isDownloadedByCheckFile(app: DownloadApp): Boolean {
        var isDownloaded = false
        try {
            val r = RandomAccessFile(getFilePath(app), "r")
            val tag = try {
                // readInt reads big-endian, so the constant below has to be written in the file's
                // byte order.
                r.readInt().toLong()
            } finally {
                r.close()
            }
            // zip local file header signature
            if (tag == 0x504B0304L) {
                isDownloaded = true
            }
        } catch (e: Exception) {
        }
        return isDownloaded
    }


    /**
     * Maps FileDownloadStatus byte values to log labels; any value not listed, such as the -5 set
     * by delDownloadTask, gives an empty string.
     */
    fun getStringState(state: Byte) = when (state) {
        (-2).toByte() -> "paused"
        (-3).toByte() -> "completed"
        (-1).toByte() -> "error"
        1.toByte() -> "pending"
        3.toByte() -> "progress"
        5.toByte() -> "retry"
        2.toByte() -> "connected"
        6.toByte() -> "started"
        (-4).toByte() -> "warn"
        0.toByte() -> "INVALID_STATUS"
        else -> ""
    }
}
