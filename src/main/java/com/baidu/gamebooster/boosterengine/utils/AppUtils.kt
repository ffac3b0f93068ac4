package com.baidu.gamebooster.boosterengine.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue

import androidx.core.content.FileProvider

import java.io.File
import java.util.HashMap

object AppUtils {
    private val mDrawableCache: MutableMap<String, Drawable> = HashMap()

    /**
     * install app without root
     *
     * @param filePath  The path of the file.
     * @param context The Context of the call.
     */
    fun installApp(filePath: String?, context: Context) {
        installApp(FileUtils.getFileByPath(filePath), context)
    }

    /**
     * install app without root
     *
     * @param file The file.
     * @param context The Context of the call.
     */
    fun installApp(file: File?, context: Context) {
        if (file == null) return
        try {
            if (file.exists()) {
                context.startActivity(getInstallAppIntent(file, true, context))
            }
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Return the intent of install app.
     *
     * @param file     The file.
     * @param isNewTask True to add flag of new task, false otherwise.
     * @return the intent of install app
     */
    private fun getInstallAppIntent(file: File, isNewTask: Boolean, context: Context): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val data: Uri
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            data = Uri.fromFile(file)
        } else {
            data = FileProvider.getUriForFile(context, "com.brivitor.booster.fileProvider", file)
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        //授权
        context.grantUriPermission(
            context.packageName,
            data,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        return if (isNewTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) else intent
    }

    /**
     * get high resolution icon by package name.
     * @param packageName: package name.
     * @param context Context.
     * @return Drawable.
     */
    @Synchronized
    fun getHDIconFromPackageName(packageName: String, context: Context): Drawable? {
        if (mDrawableCache[packageName] != null) {
            return mDrawableCache[packageName]
        }
        val packageManager = context.packageManager
        //直接获取高分辨率icon
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val remotecontext = context.createPackageContext(
                packageName,
                Context.CONTEXT_IGNORE_SECURITY
            )
            val targets =
                intArrayOf(640, 480, 320, 240, 213)
            for (target in targets) {
                try {
                    val drawableForDensity = remotecontext.resources.getDrawableForDensity(
                        packageInfo.applicationInfo.icon,
                        target
                    )
                    if (drawableForDensity != null) {
                        return drawableForDensity
                    }
                } catch (e: Resources.NotFoundException) {
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            val drawable = applicationInfo.loadIcon(packageManager)
            mDrawableCache.put(packageName, drawable)
            return drawable
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }

    }

    /**
     * get icon by package name.
     *
     * @param packageName: package name.
     * @param context: Context.
     * @return Drawable.
     */
    @Synchronized
    fun getIconFromPackageName(packageName: String, context: Context): Drawable? {
        val packageManager = context.packageManager
        try {
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            return applicationInfo.loadIcon(packageManager)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }

    }

    /**
     * dp to px.
     *
     * @param dp       : d position.
     * @param resource Resource.
     * @return px value.
     */
    fun dp2px(resource: Resources, dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            resource.displayMetrics
        ).toInt()
    }


    /**
     * check if package installed.
     * @param packageName value to check.
     * @param context application context.
     */
    fun isInstalled(context: Context, packageName: String): Boolean {
        var app: ApplicationInfo?
        val packageManager = context.packageManager
        try {
            app = packageManager.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            app = null
        }

        return app != null
    }

    /**
     * get package info by package name.
     * @param packageName package to look up.
     * @param context application context.
     */
    fun getPackageInfoByPackageName(context: Context, packageName: String): PackageInfo? {
        var app: PackageInfo?
        val packageManager = context.packageManager
        try {
            app = packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            app = null
        }

        return app
    }

    fun openApp(context: Context, packageName: String){
        try{
            context.startActivity(context.packageManager.getLaunchIntentForPackage(packageName))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
