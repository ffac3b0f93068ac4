/*
 * Keeps an in-memory map, keyed by package name, of installed apps that are neither system apps
 * nor updated system apps. fetchAllDeviceApps fills it from PackageManager on the IO dispatcher,
 * reusing it unless forced or empty. addApp and removeApp keep it current as single packages come
 * and go, and announce each change through appAddOrRemoveEvent.
 */
package com.baidu.gamebooster.boosterengine.data.sourcedata

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.download.Downloader

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object InstalledAppDataSource {

    /**
     * Shared by every method here. fetchAllDeviceApps returns this same instance, so callers see
     * later additions and removals.
     */
    private val legalInstalledAppsCache = HashMap<String, InstalledApp>()

    /**
     * 获取目前安装的合法应用（不包括系统应用和已更新的系统应用）
     */
    suspend fun fetchAllDeviceApps(context: Context, force: Boolean): HashMap<String, InstalledApp> =
            withContext(Dispatchers.IO) {
                // An empty cache counts as not loaded, so a device with no qualifying apps rescans
                // on every call.
                if (legalInstalledAppsCache.isNotEmpty() && !force) {
                    return@withContext legalInstalledAppsCache
                }

                // Cleared first, so a forced refresh drops packages that have since been
                // uninstalled.
                legalInstalledAppsCache.clear()

                try {
                    val packageManager = context.packageManager
                    val packageInfos = packageManager.getInstalledPackages(0)

                    val size = packageInfos.size

                    for (i in 0 until size) {
                        val packageName = packageInfos[i].packageName

                        // Flags are bit masks, so a nonzero AND with FLAG_SYSTEM or
                        // FLAG_UPDATED_SYSTEM_APP excludes the package.
                        val isSystemApp = (packageInfos[i].applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) > 0
                        val isUpdatedSystemApp = (packageInfos[i].applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0

                        if (!isSystemApp && !isUpdatedSystemApp) {
                            if (!TextUtils.isEmpty(packageName)) {
                                val item = getInstalledAppInfoByPackageInfo(packageInfos[i], packageManager)
                                legalInstalledAppsCache[packageName] = item
                            }
                        }
                    }

                    legalInstalledAppsCache
                } catch (e: Exception) {
                    Log.e("error", e.toString())
                    // On failure the cache is emptied and a separate empty map is returned, so the
                    // next call scans again.
                    legalInstalledAppsCache.clear()
                    HashMap<String, InstalledApp>()
                }
            }

    fun getInstalledAppInfoByPackageInfo(pi: PackageInfo, pm: PackageManager): InstalledApp {
        val appInfo = InstalledApp()
        appInfo.name = pi.applicationInfo.loadLabel(pm).toString()
        appInfo.dbID = pi.packageName
        appInfo.id = pi.packageName
        appInfo.packageName = pi.packageName
        appInfo.uid = pi.applicationInfo.uid
        appInfo.versionCode = pi.versionCode
        appInfo.versionName = pi.versionName
        appInfo.firstInstallTime = pi.firstInstallTime
        appInfo.lastUpdateTime = pi.lastUpdateTime
        // lastOptTime starts from the last update time. It is one of the fields AppDatabase.update
        // stores.
        appInfo.lastOptTime = appInfo.lastUpdateTime
        appInfo.type = "install"
        return appInfo
    }


    fun clearCache() {
        legalInstalledAppsCache.clear()
    }

    fun addApp(context: Context, packageName: String) {
        val packageManager = context.packageManager
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // getPackageInfo throws if the package is not installed. The exception is only
                // printed, and no event is posted.
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                val appInfo = getInstalledAppInfoByPackageInfo(packageInfo, packageManager)
                legalInstalledAppsCache[packageName] = appInfo

                // postValue hands the name to observers on the main thread, so this can run from
                // any thread.
                appAddOrRemoveEvent.postValue(packageName)

                Downloader.with(context).delDownloadFilesByPackageName(packageName)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun removeApp(context: Context, packageName: String) {
        if (!TextUtils.isEmpty(packageName)) {
            // Only packages already in the cache trigger the event. Unknown packages are ignored
            // silently.
            if (legalInstalledAppsCache.containsKey(packageName)) {
                try {
                    legalInstalledAppsCache.remove(packageName)

                    appAddOrRemoveEvent.postValue(packageName)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Carries the package name of the app last added or removed. Rapid postValue calls may be
     * merged, so observers can miss intermediate names.
     */
    val appAddOrRemoveEvent: MutableLiveData<String> = MutableLiveData()
}
