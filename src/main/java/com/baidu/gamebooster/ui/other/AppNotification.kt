/*
 * Shows and removes one ongoing notification saying that an app is being boosted, with that app's
 * icon as the large icon. setBoostingAppNotification builds a launch PendingIntent and hands off
 * to getAppIcon. getAppIcon loads a bitmap on an IO coroutine and calls back on the main thread,
 * where the notification is built and posted under a fixed id. A shared sequence counter is bumped
 * by each request and by cancelNotification, so a late icon callback can see it is stale and drop
 * out. Failures are caught and printed at each level rather than thrown.
 */
package com.baidu.gamebooster.ui.other

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap

import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.utils.AppUtils
import com.baidu.ybb.R
import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

object AppNotification {
    /**
     * One fixed id is used for both notify and cancel, so each new post replaces the previous
     * notification instead of adding another.
     */
    private const val id = 1024

    /**
     * Bumped by every boosting request and by cancelNotification; an icon callback posts only
     * while its own request is still the latest.
     */
    private val requestSeq = AtomicInteger()

    /**
     * Returns at once; the post happens later on the main thread once the icon is ready. Suppose
     * request A takes seq 1 and request B takes seq 2: if A's icon arrives after B's, 1 != 2, so A
     * is dropped and B's app name stays shown.
     */
    fun setBoostingAppNotification(
        context: Context,
        app: BaseApp
    ) {
        try {
            var notifyIntent =
                context.packageManager.getLaunchIntentForPackage("com.brivitor.booster")
            // The launch intent can be null when that package is not found; the extra marks
            // launches that come from the notification.
            notifyIntent?.putExtra("notification", true)
            val pendingIntent = PendingIntent.getActivity(
                context,
                1,
                notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // The sequence is taken before the asynchronous load, so the callback compares against
            // the value from the moment of this request.
            val seq = requestSeq.incrementAndGet()
            getAppIcon(context, app) {
                if (seq != requestSeq.get()) return@getAppIcon
                // Notification channels exist only from API 26. Below that, NotificationCompat
                // ignores the channel id passed to the builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        val manager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                        val channel = NotificationChannel(
                            "com.brivitor.booster",
                            "com.brivitor.booster",
                            NotificationManager.IMPORTANCE_HIGH
                        )
                        manager?.createNotificationChannel(channel)
                        val mNotification = NotificationCompat.Builder(
                            context, "com.brivitor.booster"
                        )
                            .setContentTitle("红手指加速器")
                            .setContentText("正在加速：" + app.name)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(it)
                            .setContentIntent(pendingIntent)
                            .build()
                        // The assignment replaces any flags the builder set. The ongoing and
                        // no-clear flags keep the user from dismissing the notification, so only
                        // cancelNotification or a newer post with the same id removes it.
                        mNotification.flags = Notification.FLAG_ONGOING_EVENT or
                                Notification.FLAG_NO_CLEAR
                        manager?.notify(id, mNotification)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                                as NotificationManager?
                        val mNotification = NotificationCompat.Builder(
                            context, "com.brivitor.booster"
                        )
                            .setContentTitle("红手指加速器")
                            .setContentText("正在加速：" + app.name)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(it)
                            .setContentIntent(pendingIntent)
                            .build()
                        mNotification.flags = Notification.FLAG_ONGOING_EVENT or
                                Notification.FLAG_NO_CLEAR
                        manager?.notify(id, mNotification)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @SuppressLint("CheckResult")
    private fun getAppIcon(context: Context, app: BaseApp, cb: (bitmap: Bitmap) -> Unit) {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val bitmap: Bitmap?
                    if (app is InstalledApp) {
                        val drawable = AppUtils.getHDIconFromPackageName(
                            app.packageName!!,
                            context
                        )
                        bitmap = drawable?.toBitmap(120, 120, Bitmap.Config.ARGB_8888)
                    } else if (app is H5App) {
                        // submit().get() blocks until Glide finishes, which Glide permits only off
                        // the main thread; the IO dispatcher provides that.
                        bitmap = Glide.with(context).asBitmap().load(app.icon!!).submit().get()
                    } else {
                        bitmap = null
                    }

                    // Fall back to the launcher icon when no app icon could be loaded
                    val icon = bitmap ?: BitmapFactory.decodeResource(
                        context.resources,
                        R.mipmap.ic_launcher
                    )

                    // This hops back to the main thread, so the sequence check and the
                    // notification build in cb run there.
                    GlobalScope.launch(Dispatchers.Main) {
                        try {
                            cb(icon!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun cancelNotification(context: Context) {
        // The counter is bumped before the cancel, so an icon load still in flight finds its
        // sequence outdated and does not re-post after this removal.
        requestSeq.incrementAndGet()
        try {
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            manager?.cancel(id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
