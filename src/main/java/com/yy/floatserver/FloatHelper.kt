/*
 * Declares the operations a floating window helper exposes: requesting permission, showing,
 * dismissing, releasing, several animations, and setting a TranslateResult together with a Bitmap.
 */
package com.yy.floatserver

import android.graphics.Bitmap
import com.baidu.gamebooster.boostertranslate.TranslateResult

interface FloatHelper {
    /**
     * 申请权限
     */
    fun requestPermission()

    /**
     * 展示
     */
    fun show()

    /**
     * 释放资源
     */
    fun release()

    /**
     * 消失
     */
    fun dismiss()

    /**
     * 扩大动画
     */
    fun startAnim()

    /**
     * 缩小动画
     */
    fun stopAnim()

    /**
     * 设置翻译结果
     */
    fun setTranslateResult(
        translateResult: TranslateResult,
        bitmap: Bitmap
    )

    fun scaleAnim()

    fun errorAnim()
}
