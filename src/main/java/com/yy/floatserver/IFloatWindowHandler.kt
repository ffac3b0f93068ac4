/*
 * Declares a handler contract that parallels FloatHelper one for one, with show, release and
 * dismiss renamed showFloat, releaseResource and dismissFloat; setTranslateResult likewise takes a
 * TranslateResult and a Bitmap.
 */
package com.yy.floatserver

import android.graphics.Bitmap
import com.baidu.gamebooster.boostertranslate.TranslateResult

interface IFloatWindowHandler {
    /**
     * 悬浮窗权限申请
     */
    fun requestPermission()

    /**
     * 显示悬浮窗
     */
    fun showFloat()

    /**
     * 资源回收释放
     */
    fun releaseResource()

    /**
     * 取消显示悬浮窗
     */
    fun dismissFloat()

    /**
     * 开始播放动效
     */
    fun startAnim()

    /**
     * 停止播放动效
     */
    fun stopAnim()

    /**
     * 设置翻译数据
     */
    fun setTranslateResult(translateResult: TranslateResult, bitmap: Bitmap)

    //scale animation
    fun scaleAnim()
    //error animation
    fun errorAnim()
}
