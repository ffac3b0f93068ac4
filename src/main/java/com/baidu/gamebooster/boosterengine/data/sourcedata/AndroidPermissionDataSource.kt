/*
 * Reads a map of Android permission info from the JSON asset android_permission.json on the IO
 * dispatcher. Gson parses it once, and the result is kept in this object's field for later calls.
 */
package com.baidu.gamebooster.boosterengine.data.sourcedata

import android.content.Context

import com.baidu.gamebooster.boosterengine.data.bean.AndroidPermissionInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.InputStreamReader
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AndroidPermissionDataSource {

    private val json = Gson()
    /**
     * Null until a parse succeeds. After that, every call returns this same map without reading
     * the asset again.
     */
    private var permissions: HashMap<String, AndroidPermissionInfo>? = null

    /**
     * 从 asset 中读取 Android 系统权限组信息列表
     */
    suspend fun getAndroidPermissionInfoListFromAssets(context: Context): HashMap<String, AndroidPermissionInfo>? =
            withContext(Dispatchers.IO) {
                try {
                    if (permissions == null) {
                        val reader = InputStreamReader(context.assets.open("android_permission.json"))
                        // The anonymous TypeToken keeps the generic map type, so Gson builds
                        // AndroidPermissionInfo values instead of plain maps.
                        val type = object : TypeToken<HashMap<String, AndroidPermissionInfo>>() {}.type
                        permissions = reader.use { json.fromJson<HashMap<String, AndroidPermissionInfo>>(it, type) }
                    }
                    permissions
                } catch (e: Exception) {
                    // On a read or parse failure the cache stays null and a fresh empty map is
                    // returned, so the next call tries again.
                    e.printStackTrace()
                    HashMap<String, AndroidPermissionInfo>()
                }
            }
}
