/*
 * Static helpers around the Android package manager. One reads the package name of an archive in
 * the shared download folder. Another checks whether a package is known to the device. A third
 * lists the package names of non-system installed apps as a JSON array. Callers supply the Context
 * or PackageManager.
 */
package com.brivitor.sdk.basic.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

public class ApkUtils {

    static String TAG = "ApkUtils";
    public static boolean stopFlag = false;
    public static final String DOWNLOAD_FLOADER_NAME = "/BriviTor/Download";
    public static String mApkMd5 = "";

    /**
     * Resolved once at class load by appending the download folder suffix to the external storage
     * root. getPackageName builds its archive paths from it.
     */
    public final static String FILE_PATH = Environment.getExternalStorageDirectory().getPath()
            + DOWNLOAD_FLOADER_NAME;

    public static String getPackageName(String str, Context context) {
        // str is a bare file name, so app.apk becomes FILE_PATH/app.apk. The file is not checked
        // for existence, so a missing or unparsable archive gives a null info and a null result.
        String archiveFilePath = FILE_PATH + File.separator + str;
        PackageManager pManager = context.getPackageManager();
        PackageInfo info = pManager.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info.applicationInfo.packageName;
        }
        return null;
    }

    /**
     * [查询应用程序是否存在]
     *
     * @param packageName 包名
     * @return 是否存在应用程序
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false without querying the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // The returned info is discarded. Only whether NameNotFoundException is thrown decides
            // the answer.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 扫描手机内的应用
     */
    public static JSONArray scanLocalInstallAppList(PackageManager packageManager) {
        JSONArray jsonArray = new JSONArray();
        try {
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                //过滤掉系统app
                if ((ApplicationInfo.FLAG_SYSTEM & packageInfo.applicationInfo.flags) != 0) {
                    continue;
                }
                Drawable appIcon = packageInfo.applicationInfo
                        .loadIcon(packageManager);
                // A package name is added only when an icon was loaded for it.
                if (null != appIcon) {
                    jsonArray.put(packageInfo.applicationInfo.packageName);
                }
            }
        } catch (Exception e) {
            // Any failure ends the scan early, but the names collected so far are still logged and
            // returned.
            ConsoleLogger.printMessage(e.getMessage());
        }
        Rlog.d(TAG, "jsonObject:" + jsonArray.toString());
        return jsonArray;
    }
}
