/*
 * Keeps six backend configuration objects, each held in a memory field and mirrored as a JSON file
 * in the app's cache directory. Every getter follows one path: it returns the field unless force
 * is set. Otherwise it loads the cached file if there is one and launches a coroutine that
 * rewrites that file from Backend. With no file, it fetches from Backend while suspended and
 * writes the file. clearCache deletes all six files and nulls all six fields, so the next getter
 * call goes to Backend.
 */
package com.baidu.gamebooster.boosterengine.data.sourcedata

import android.content.Context
import com.baidu.gamebooster.boosterengine.data.backend.Backend
import com.baidu.gamebooster.boosterengine.data.bean.BoosterAppsConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterDownloadConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterLocationConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterRunningConfig
import com.baidu.gamebooster.boosterengine.data.bean.BoosterSupportAppConfig
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import java.io.File
import java.io.FileReader
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BoosterConfigDataSource {

    /**
     * One Gson instance does every JSON read and write in this object.
     */
    private val gson = Gson()

    /**
     * Null means not yet loaded or reset by clearCache; only the matching getter sets it and only
     * clearCache nulls it.
     */
    private var boosterSupportAppConfig: BoosterSupportAppConfig? = null

    private var boosterRunningConfig: BoosterRunningConfig? = null

    private var boosterAppsConfig: BoosterAppsConfig? = null

    private var boosterDownloadConfig: BoosterDownloadConfig? = null

    private var boosterLocationCNConfig: BoosterLocationConfig? = null

    private var boosterLocationGConfig: BoosterLocationConfig? = null


    /**
     * With force true and a cache file present, the result is the file's contents, not a new
     * Backend answer. The Backend result only reaches disk, where a later forced call or a fresh
     * process reads it.
     */
    suspend fun getBoosterSupportAppConfig(
        force: Boolean,
        context: Context
    ): BoosterSupportAppConfig? {

        // Example: a second call with force false after a successful first call returns the same
        // object without touching disk or network.
        if (!force && boosterSupportAppConfig != null) {
            return boosterSupportAppConfig
        }

        try {
            val cacheFile = File(context.cacheDir, "boosterSupportAppConfig.json")
            if (cacheFile.exists()) {
                // A read or parse error jumps to the catch below, and the method returns whatever
                // the field held before, possibly null.
                boosterSupportAppConfig =
                    JsonReader(FileReader(cacheFile)).use { gson.fromJson<BoosterSupportAppConfig>(it, BoosterSupportAppConfig::class.java) }

                // Serve the cached copy now; refresh only the file in the background.
                GlobalScope.launch {
                    // The launch is not tied to the caller and returns at once, so the method can
                    // return before this write finishes. The surrounding try does not cover errors
                    // thrown inside it.
                    var boosterConfig = Backend.getBriviTorSupportConfig()
                    val cacheFile = File(context.cacheDir, "boosterSupportAppConfig.json")
                    cacheFile.writeText(gson.toJson(boosterConfig))
                }

            } else {
                // Reached only on first use or after clearCache. If Backend returns null, Gson
                // writes the text null, and a later read of that file yields null again.
                boosterSupportAppConfig = Backend.getBriviTorSupportConfig()
                cacheFile.writeText(gson.toJson(boosterSupportAppConfig))
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so callers see failure only as a null or unchanged
            // result.
            e.printStackTrace()
        }

        return boosterSupportAppConfig
    }

    /**
     * Same memory, file and background-refresh sequence as the support-app getter, using
     * boosterRunningConfig.json and the running-config Backend call.
     */
    suspend fun getBoosterRunningConfig(
        force: Boolean,
        context: Context
    ): BoosterRunningConfig? {

        if (!force && boosterRunningConfig != null) {
            return boosterRunningConfig
        }

        try {
            val cacheFile = File(context.cacheDir, "boosterRunningConfig.json")
            if (cacheFile.exists()) {
                boosterRunningConfig =
                    JsonReader(FileReader(cacheFile)).use { gson.fromJson<BoosterRunningConfig>(it, BoosterRunningConfig::class.java) }

                // Serve the cached copy now; refresh only the file in the background.
                GlobalScope.launch {
                    var boosterConfig = Backend.getBriviTorRunningConfig()
                    val cacheFile = File(context.cacheDir, "boosterRunningConfig.json")
                    cacheFile.writeText(gson.toJson(boosterConfig))
                }

            } else {
                boosterRunningConfig = Backend.getBriviTorRunningConfig()
                cacheFile.writeText(gson.toJson(boosterRunningConfig))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return boosterRunningConfig
    }

    /**
     * Same sequence, keyed to boosterAppsConfig.json and the apps-config Backend call.
     */
    suspend fun getBoosterAppsConfig(
            force: Boolean,
            context: Context
    ): BoosterAppsConfig? {

        if (!force && boosterAppsConfig != null) {
            return boosterAppsConfig
        }

        try {
            val cacheFile = File(context.cacheDir, "boosterAppsConfig.json")
            if (cacheFile.exists()) {
                boosterAppsConfig =
                        JsonReader(FileReader(cacheFile)).use { gson.fromJson<BoosterAppsConfig>(it, BoosterAppsConfig::class.java) }

                // Serve the cached copy now; refresh only the file in the background.
                GlobalScope.launch {
                    var boosterConfig = Backend.getBriviTorAppsConfig()
                    val cacheFile = File(context.cacheDir, "boosterAppsConfig.json")
                    cacheFile.writeText(gson.toJson(boosterConfig))
                }

            } else {
                boosterAppsConfig = Backend.getBriviTorAppsConfig()
                cacheFile.writeText(gson.toJson(boosterAppsConfig))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return boosterAppsConfig
    }

    /**
     * Same sequence, keyed to boosterDownloadConfig.json and the download-config Backend call.
     */
    suspend fun getBoosterDownloadConfig(
        force: Boolean,
        context: Context
    ): BoosterDownloadConfig? {

        if (!force && boosterDownloadConfig != null) {
            return boosterDownloadConfig
        }

        try {
            val cacheFile = File(context.cacheDir, "boosterDownloadConfig.json")
            if (cacheFile.exists()) {
                boosterDownloadConfig =
                    JsonReader(FileReader(cacheFile)).use { gson.fromJson<BoosterDownloadConfig>(it, BoosterDownloadConfig::class.java) }

                // Serve the cached copy now; refresh only the file in the background.
                GlobalScope.launch {
                    var boosterConfig = Backend.getBriviTorDownloadConfig()
                    val cacheFile = File(context.cacheDir, "boosterDownloadConfig.json")
                    cacheFile.writeText(gson.toJson(boosterConfig))
                }

            } else {
                boosterDownloadConfig = Backend.getBriviTorDownloadConfig()
                cacheFile.writeText(gson.toJson(boosterDownloadConfig))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return boosterDownloadConfig
    }

    /**
     * The CN and G location configs share one type but keep separate fields, files and Backend
     * calls, so refreshing one never affects the other.
     */
    suspend fun getBoosterLocationCNConfig(
        force: Boolean,
        context: Context
    ): BoosterLocationConfig? {

        if (!force && boosterLocationCNConfig != null) {
            return boosterLocationCNConfig
        }

        try {
            val cacheFile = File(context.cacheDir, "boosterLocationCNConfig.json")
            if (cacheFile.exists()) {
                boosterLocationCNConfig =
                    JsonReader(FileReader(cacheFile)).use { gson.fromJson<BoosterLocationConfig>(it, BoosterLocationConfig::class.java) }

                // Serve the cached copy now; refresh only the file in the background.
                GlobalScope.launch {
                    var boosterConfig = Backend.getBoosterLocationCNConfig()
                    val cacheFile = File(context.cacheDir, "boosterLocationCNConfig.json")
                    cacheFile.writeText(gson.toJson(boosterConfig))
                }

            } else {
                boosterLocationCNConfig = Backend.getBoosterLocationCNConfig()
                cacheFile.writeText(gson.toJson(boosterLocationCNConfig))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return boosterLocationCNConfig
    }

    /**
     * Same sequence for the G location variant, stored in boosterLocationGConfig.json.
     */
    suspend fun getBoosterLocationGConfig(
        force: Boolean,
        context: Context
    ): BoosterLocationConfig? {

        if (!force && boosterLocationGConfig != null) {
            return boosterLocationGConfig
        }

        try {
            val cacheFile = File(context.cacheDir, "boosterLocationGConfig.json")
            if (cacheFile.exists()) {
                boosterLocationGConfig =
                    JsonReader(FileReader(cacheFile)).use { gson.fromJson<BoosterLocationConfig>(it, BoosterLocationConfig::class.java) }

                // Serve the cached copy now; refresh only the file in the background.
                GlobalScope.launch {
                    var boosterConfig = Backend.getBoosterLocationGConfig()
                    val cacheFile = File(context.cacheDir, "boosterLocationGConfig.json")
                    cacheFile.writeText(gson.toJson(boosterConfig))
                }

            } else {
                boosterLocationGConfig = Backend.getBoosterLocationGConfig()
                cacheFile.writeText(gson.toJson(boosterLocationGConfig))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return boosterLocationGConfig
    }


    /**
     * Resets all six configs. Each file is removed before its field is nulled, so the next getter
     * finds neither and takes the Backend fetch branch.
     */
    fun clearCache(context: Context) {
        try {
                // These are the same cacheDir paths the getters build, so the names below must
                // match theirs exactly or stale files would survive a clear.
                val externalCacheDir = context.cacheDir
                var file = File(externalCacheDir, "boosterSupportAppConfig.json")
                if (file.exists()) {
                    file.delete()
                }
            // Nulling the field matters even when no file existed, because a getter would
            // otherwise keep returning the in-memory copy.
            boosterSupportAppConfig = null

                file = File(externalCacheDir, "boosterRunningConfig.json")
                if (file.exists()) {
                    file.delete()
                }
            boosterRunningConfig = null

                file = File(externalCacheDir, "boosterAppsConfig.json")
                if (file.exists()) {
                    file.delete()
                }
            boosterAppsConfig = null

            // Location entries are cleared alongside the others; both variants must be reset or
            // one would keep serving old data.
            file = File(externalCacheDir, "boosterLocationCNConfig.json")
            if (file.exists()) {
                file.delete()
            }
            boosterLocationCNConfig = null;

            file = File(externalCacheDir, "boosterLocationGConfig.json")
            if (file.exists()) {
                    file.delete()
            }
            boosterLocationGConfig = null;

                // The download config is cleared last; the order among the six entries has no
                // effect on the result.
                file = File(externalCacheDir, "boosterDownloadConfig.json")
                if (file.exists()) {
                    file.delete()
            }
            boosterDownloadConfig = null;

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
