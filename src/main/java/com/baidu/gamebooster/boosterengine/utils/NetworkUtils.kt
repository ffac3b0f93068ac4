package com.baidu.gamebooster.boosterengine.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

/**
 * 网络状态
 */
object NetworkUtils {

    /**
     * True when there is an active network that is connected, whatever its type.
     */
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    @Suppress("DEPRECATION")
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    @Suppress("DEPRECATION")
    fun isMobileConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
    }

    /**
     * Whether the device's Wi-Fi hotspot is on. WifiManager only offers this as a hidden method,
     * so any failure to call it counts as off.
     */
    fun isApOn(context: Context): Boolean {
        return try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val method = wifiManager.javaClass.getDeclaredMethod("isWifiApEnabled")
            method.isAccessible = true
            method.invoke(wifiManager) as Boolean
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The SSID of the connected Wi-Fi without its quotes, or "" when it is unknown.
     */
    @Suppress("DEPRECATION")
    fun getCurrentWifiName(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ssid = wifiManager.connectionInfo?.ssid ?: return ""
        if (ssid == WifiManager.UNKNOWN_SSID) {
            return ""
        }
        return ssid.removeSurrounding("\"")
    }
}
