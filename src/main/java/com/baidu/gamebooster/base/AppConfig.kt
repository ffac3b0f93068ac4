/*
 * Reads and writes four settings in one private SharedPreferences file: two flags that default to
 * false and two window heights that default to 0. Each setter writes with apply(), so it returns
 * before the value reaches disk, while later reads in the same process already see the new value.
 */
package com.baidu.gamebooster.base

import android.content.Context

/**
 * 云顶助手的设置，保存在 SharedPreferences "YunDing" 中。
 */
object AppConfig {

    /**
     * Every accessor opens this same file, so clearing the file resets all four keys to their
     * defaults together.
     */
    private const val PREF_NAME = "YunDing"

    //悬浮菜单是否显示云顶助手入口，由 H5 设置
    fun isShowYunDingEnter(context: Context): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean("showYunDingEnter", false)
    }

    fun setShowYunDingEnter(context: Context, show: Boolean) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean("showYunDingEnter", show).apply()
    }

    //点击悬浮球是否直接打开云顶助手
    fun isClickFloatShowYunDing(context: Context): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean("clickFloatShowYunDing", false)
    }

    fun setClickFloatShowYunDing(context: Context, show: Boolean) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean("clickFloatShowYunDing", show).apply()
    }

    //横屏时云顶助手窗口的高度，0 表示未设置
    fun getYunDingHorFloatWindowHeight(context: Context): Int {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getInt("yunDingHorFloatWindowHeight", 0)
    }

    /**
     * Any Int is stored as given, with no range check, so writing 0 makes the height read as unset
     * again.
     */
    fun setYunDingHorFloatWindowHeight(context: Context, height: Int) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putInt("yunDingHorFloatWindowHeight", height).apply()
    }

    //竖屏时云顶助手窗口的高度，0 表示未设置
    fun getYunDingVerFloatWindowHeight(context: Context): Int {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getInt("yunDingVerFloatWindowHeight", 0)
    }

    fun setYunDingVerFloatWindowHeight(context: Context, height: Int) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putInt("yunDingVerFloatWindowHeight", height).apply()
    }
}
