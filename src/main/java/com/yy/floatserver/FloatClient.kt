/*
 * Binds FloatingServer at construction and drives the floating window through the FloatBinder the
 * service hands back. show checks the draw-over-apps permission, reports the result to the
 * optional callback, and then either shows the builder's view at once or sets showOnConnected so
 * that onServiceConnected shows it when the binder arrives. dismiss, the animation calls and
 * setTranslateResult forward to the binder and do nothing while it is null. release cancels a
 * pending show, unbinds once if the bind succeeded, and drops the binder.
 */
package com.yy.floatserver

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.IBinder
import android.view.View
import com.baidu.gamebooster.boostertranslate.TranslateResult
import com.yy.floatserver.server.FloatingServer
import com.yy.floatserver.utils.SettingsCompat

/**
 * 悬浮窗客户端：绑定 FloatingServer，通过它的 FloatBinder 显示悬浮窗
 */
class FloatClient private constructor(private val builder: Builder) : FloatHelper {

    /**
     * This is null until onServiceConnected, and again after a disconnect or release. Every
     * forwarding call checks it with ?.
     */
    private var floatBinder: FloatingServer.FloatBinder? = null
    /**
     * True only when bindService accepted the bind, so release unbinds at most once and never
     * without a bind.
     */
    private var bound = false
    // 服务连上之前调用了 show，连上后再显示
    private var showOnConnected = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of any other type throws ClassCastException at this cast.
            floatBinder = service as FloatingServer.FloatBinder
            // The listener is set on each new connection, so a reconnected binder gets it again.
            floatBinder!!.setOnClickListener(builder.onClick)
            // Calling show again rechecks the permission and reports it to the callback a second
            // time.
            if (showOnConnected) {
                show()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            floatBinder = null
        }
    }

    init {
        val context = builder.activity!!
        // BIND_AUTO_CREATE creates the service if it is not running. The returned flag is kept so
        // that release knows whether to unbind.
        bound = context.bindService(Intent(context, FloatingServer::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun requestPermission() {
        val context = builder.activity!!
        // With the default dialog off, this goes straight to the overlay settings screen without
        // asking.
        if (!builder.enableDefaultPermissionDialog) {
            SettingsCompat.manageDrawOverlays(context)
            return
        }
        AlertDialog.Builder(context)
            .setTitle("悬浮窗权限")
            .setMessage("请开启悬浮窗权限，以显示翻译按钮")
            .setPositiveButton("去开启") { _, _ -> SettingsCompat.manageDrawOverlays(context) }
            .setNegativeButton("取消", null)
            .show()
    }

    override fun show() {
        // Example: without permission, the callback gets false and nothing is queued. With
        // permission but no binder yet, showOnConnected becomes true and the view is shown on
        // connection.
        val granted = SettingsCompat.canDrawOverlays(builder.activity!!)
        builder.permissionCallback?.onPermissionResult(granted)
        if (!granted) {
            return
        }
        val binder = floatBinder
        if (binder == null) {
            showOnConnected = true
            return
        }
        // Cleared before showing, so a later reconnection does not show the view again.
        showOnConnected = false
        binder.show(builder.view!!)
    }

    override fun release() {
        // Cleared first so that a show still waiting for the connection is dropped.
        showOnConnected = false
        if (bound) {
            builder.activity!!.unbindService(connection)
            bound = false
        }
        floatBinder = null
    }

    override fun dismiss() {
        // This also cancels a show that is waiting for the binder.
        showOnConnected = false
        floatBinder?.hide()
    }

    override fun startAnim() {
        floatBinder?.startAnim()
    }

    override fun stopAnim() {
        floatBinder?.stopAnim()
    }

    override fun setTranslateResult(translateResult: TranslateResult, bitmap: Bitmap) {
        floatBinder?.setTranslateResult(translateResult, bitmap)
    }

    override fun scaleAnim() {
        floatBinder?.scaleAnim()
    }

    override fun errorAnim() {
        floatBinder?.errorAnim()
    }

    /**
     * Collects the settings for FloatClient. The constructor force-unwraps activity and show
     * force-unwraps view, so with must be called before build and addView before show.
     */
    class Builder {
        internal var activity: Activity? = null
        internal var view: View? = null
        internal var enableDefaultPermissionDialog = false
        internal var permissionCallback: IFloatPermissionCallback? = null
        internal var onClick: View.OnClickListener? = null

        fun with(activity: Activity): Builder {
            this.activity = activity
            return this
        }

        fun addView(view: View): Builder {
            this.view = view
            return this
        }

        fun enableDefaultPermissionDialog(enable: Boolean): Builder {
            this.enableDefaultPermissionDialog = enable
            return this
        }

        fun addPermissionCallback(callback: IFloatPermissionCallback): Builder {
            this.permissionCallback = callback
            return this
        }

        fun setOnClick(onClick: View.OnClickListener): Builder {
            this.onClick = onClick
            return this
        }

        /**
         * Each build binds the service right away, so every built client needs its own release.
         */
        fun build(): FloatHelper {
            return FloatClient(this)
        }
    }
}
