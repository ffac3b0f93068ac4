/*
 * Wraps the ClientUpdater library to check for a newer app version and to download it. init must
 * run first: it stores the context, registers a receiver for download progress, state, merge and
 * failure broadcasts, and configures the updater with channel and version. checkUpdate turns the
 * updater's callbacks into one suspended RemoteAppState and keeps the update info it finds, which
 * startDownload then hands to the updater. Download broadcasts come back through receiver to the
 * single downloadListener. The downloading flag is kept in step by startDownload, cancelDownload
 * and state broadcasts.
 */
package com.baidu.gamebooster.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log

import com.baidu.clientupdate.ClientUpdater
import com.baidu.clientupdate.IClientUpdaterCallback
import com.baidu.clientupdate.appinfo.ClientUpdateInfo
import com.baidu.clientupdate.appinfo.RuleInfo
import com.baidu.clientupdate.download.Download
import com.baidu.clientupdate.download.DownloadState
import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.ybb.BuildConfig

import java.io.File

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import org.json.JSONObject

object AppUpdate {

    private var DEBUG = true

    private const val TAG = "########"

    /**
     * Each method matches one broadcast action that receiver relays.
     */
    interface DownloadListener {
        fun onProgress(progress: Int)
        fun onStateChange(download: Download)
        fun onMerge()
        fun onFailed()
    }

    /**
     * The result of checkUpdate: HAS_NEW or FORCE_NEW when mStatus is 1, NO_NEW when it is 0 or
     * empty, and ERROR for failed requests and any other status.
     */
    enum class RemoteAppState {
        ERROR, HAS_NEW, FORCE_NEW, NO_NEW
    }

    private lateinit var clientUpdater : ClientUpdater
    private lateinit var context : Context
    /**
     * Set only by checkUpdate when an update is found; startDownload does nothing while it is
     * null.
     */
    var currentClientUpdateInfo: ClientUpdateInfo? = null
    var downloadListener: DownloadListener? = null
    /**
     * Set true by startDownload and false by cancelDownload. Otherwise it reflects whether the
     * last state broadcast for this package reported DOWNLOADING.
     */
    var downloading = false

    private const val OSNAME = "BriviTorBooster"
    private const val DOWNLOAD_PROCESS_CHANGE_ACTION = "com.baidu.clientupdate.download.PROGRESS_CHANGE"
    private const val DOWNLOAD_STATE_CHANGE_ACTION = "com.baidu.clientupdate.download.STATUS_CHANGE"
    private const val DOWNLOAD_STATE_MERGE_ACTION = "com.baidu.clientupdate.download.STATUS_MERGE"
    private const val DOWNLOAD_STATE_FAIL_ACTION = "com.baidu.clientupdate.download.STATUS_FAIL"

    fun init(context : Context) {
        AppUpdate.context = context

        // download state callback
        val filter = IntentFilter()
        filter.addAction(DOWNLOAD_PROCESS_CHANGE_ACTION)
        filter.addAction(DOWNLOAD_STATE_CHANGE_ACTION)
        filter.addAction(DOWNLOAD_STATE_FAIL_ACTION)
        filter.addAction(DOWNLOAD_STATE_MERGE_ACTION)

        // The receiver is registered before the updater is configured. A failure in the try block
        // below is only printed, and init still returns normally.
        context.registerReceiver(receiver, filter)


        try {
            clientUpdater = ClientUpdater.getInstance(context)
            clientUpdater.setUseCFG(false)
            clientUpdater.setUseRSA(true)
            clientUpdater.setFileProvider("com.brivitor.booster.fileProvider")
            clientUpdater.setOsName(OSNAME)
            clientUpdater.setTypeId("0")
            clientUpdater.setFrom(G.getChannel(context))
            clientUpdater.setVersionCode(BuildConfig.VERSION_CODE.toString())
            clientUpdater.setVersionName(BuildConfig.VERSION_NAME)

        } catch (e : Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Suspends until one of the updater's callbacks resumes the coroutine. isReturn makes sure it
     * resumes at most once, because resuming a suspendCoroutine continuation a second time throws
     * IllegalStateException.
     */
    suspend fun checkUpdate(): AppUpdate.RemoteAppState {
        return suspendCoroutine {
            var isReturn = false
            // check update
            clientUpdater.checkUpdate(object : IClientUpdaterCallback {

                override fun onException(json: JSONObject?) {
                    if (DEBUG) Log.d(TAG, "checkUpdate error : " + json.toString())
                    if (!isReturn) {
                        it.resume(AppUpdate.RemoteAppState.ERROR)
                    }
                    isReturn = true
                }

                // Only logs and never resumes; the result comes from onCompleted, onError or
                // onException.
                override fun onFetched(json: JSONObject?) {
                    if (DEBUG) Log.d(TAG, "checkUpdate onFetched : " + json.toString())
                }

                override fun onError(json: JSONObject?) {
                    if (DEBUG) Log.d(TAG, "checkUpdate error : " + json.toString())
                    if (!isReturn) {
                        it.resume(AppUpdate.RemoteAppState.ERROR)
                    }
                    isReturn = true
                }

                // 获取到最新版本信息后，会回调此方法
                override fun onCompleted(clientUpdateInfo: ClientUpdateInfo?, ruleInfo: RuleInfo?) {
                    // status stays 0 when mStatus is empty, so an empty status reports NO_NEW. A
                    // non-numeric mStatus makes toInt throw.
                    var status = 0
                    if (clientUpdateInfo != null) {
                        if (!TextUtils.isEmpty(clientUpdateInfo.mStatus)) {
                            status = clientUpdateInfo.mStatus.toInt()
                        }
                        if (status == 1) {
                            currentClientUpdateInfo = clientUpdateInfo
                            // An update is forced only when mIsForceUpdate parses to exactly 1.
                            // For example, "1" gives FORCE_NEW, while "0" or an empty value gives
                            // HAS_NEW.
                            val isForceUpdate = !TextUtils.isEmpty(clientUpdateInfo.mIsForceUpdate) && clientUpdateInfo.mIsForceUpdate.toInt() == 1
                            if (isForceUpdate) {
                                if (!isReturn) {
                                    it.resume(AppUpdate.RemoteAppState.FORCE_NEW)
                                }
                                isReturn = true
                            } else {
                                if (!isReturn) {
                                    it.resume(AppUpdate.RemoteAppState.HAS_NEW)
                                }
                                isReturn = true
                            }
                        } else if (status == 0) {
                            if (!isReturn) {
                                it.resume(AppUpdate.RemoteAppState.NO_NEW)
                            }
                            isReturn = true
                        }
                    }
                    // Resumes with ERROR for a null info or for any status other than 0 or 1, such
                    // as 2. After the branches above, isReturn is already true, so nothing more
                    // happens.
                    if (!isReturn) {
                        it.resume(AppUpdate.RemoteAppState.ERROR)
                    }
                    isReturn = true

                }

            })

        }

    }

    /**
     * Sets downloading first, then starts a download only if checkUpdate stored update info. The
     * APK goes into the folder returned by getApkDownloadDir.
     */
    fun startDownload() {
        downloading = true
        if (currentClientUpdateInfo != null) {
            val downloadDir = getApkDownloadDir()
            clientUpdater.startDownload(currentClientUpdateInfo, downloadDir!!.absolutePath)
        }


    }

    /**
     * Clears downloading even when download is null. Cancellation is done by the download's id.
     */
    fun cancelDownload(download: Download?) {
        downloading = false
        if (download != null) {
            clientUpdater.cancelDownload(download.id)
        }
    }

    /**
     * Each event is passed to downloadListener. When no listener is set, the event is dropped,
     * except that state changes still update downloading.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (DOWNLOAD_PROCESS_CHANGE_ACTION == intent.action) {
                val progress = intent.getIntExtra("progress", 0)
                if (DEBUG) {
                    Log.d(TAG, "$DOWNLOAD_PROCESS_CHANGE_ACTION: $progress")
                }
                downloadListener?.onProgress(progress)
            } else if (DOWNLOAD_STATE_CHANGE_ACTION == intent.action) {
                val download = intent.getSerializableExtra("download") as Download?
                if (DEBUG) {
                    Log.d(TAG, "$DOWNLOAD_STATE_CHANGE_ACTION: $download")
                }
                val packageName = download!!.mSourceKey
                // State changes count only when mSourceKey contains this app's package name.
                // Broadcasts about other downloads neither reach the listener nor change
                // downloading.
                if (packageName.contains(AppUpdate.context.packageName)) {
                    downloadListener?.onStateChange(download)

                    downloading = download.state == DownloadState.DOWNLOADING
                }
            } else if (DOWNLOAD_STATE_MERGE_ACTION == intent.action) {
                // The payload here is read only for logging; onMerge gets no arguments.
                val download = intent.getSerializableExtra("download") as Download? // merge完调用
                if (DEBUG) {
                    Log.d(TAG, "$DOWNLOAD_STATE_MERGE_ACTION: $download")
                }
                downloadListener?.onMerge()
            } else if (DOWNLOAD_STATE_FAIL_ACTION == intent.action) { // rsa验证失败调用
                if (DEBUG) {
                    Log.d(TAG, DOWNLOAD_STATE_FAIL_ACTION)
                }
                Log.d(TAG, "RSA验证失败")
                downloadListener?.onFailed()
            }
        }
    }

    /**
     * Returns an apkdownloader folder under externalCacheDir and creates it if it is missing. The
     * result of mkdir is not checked. If anything throws, the cache directory itself is returned.
     * When externalCacheDir is null, File(null, name) gives a relative path.
     */
    private fun getApkDownloadDir(): File? {
        return try {
            val baseParent: File? = context.externalCacheDir
            val apkdownloadDir = File(baseParent, "apkdownloader")
            if (!apkdownloadDir.exists()) {
                apkdownloadDir.mkdir()
            }
            apkdownloadDir
        } catch (e: Throwable) {
            e.printStackTrace()
            context.externalCacheDir
        }
    }

    /**
     * For example, channel "abc" and version "1.2.0" give "abc_1.2.0".
     */
    fun getCurrentVersionName(context: Context) = "${G.getChannel(context)}_${BuildConfig.VERSION_NAME}"

    /**
     * Adds the engine's SDK version as a third part, for example "abc_1.2.0_" followed by that
     * version.
     */
    fun getCurrentVersionFullName(context: Context) = "${G.getChannel(context)}_${BuildConfig.VERSION_NAME}_${BoosterEngine.getTornadoSdkVersion()}"

}
