/*
 * Static helpers for installed packages: isApkInstalled asks the package manager for a package's
 * info, and unInstallApk uses that check before opening the system uninstall screen. Two private
 * helpers run chmod recursively on a file and open the unknown-app-sources settings screen.
 */
package com.brivitor.sdk.libcommon.sys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.io.File;
import java.io.IOException;

public class ApkUtil {

    /**
     * 授予权限
     *
     * @param apkFile 授权的文件
     */
    private static void grantWRPermission(File apkFile) {
        // Recursive mode 777 on the path, covering a directory's contents too.
        String[] commandStr = new String[]{"chmod", "-R", "777", apkFile.getPath()};
        ProcessBuilder builder = new ProcessBuilder(commandStr);
        try {
            builder.start();
            // start does not wait for chmod to exit; the fixed 500 ms pause is the only wait, so
            // the success log means the process launched.
            Thread.sleep(500);
            Rlog.d("grantWRPermission", "process builder start success");
        } catch (IOException e) {
            Rlog.e("grantWRPermission", "process builder start exception");
            e.printStackTrace();
        } catch (InterruptedException e) {
            Rlog.e("grantWRPermission", "process builder start exception");
            e.printStackTrace();
        }
    }

    /**
     * 卸载指定包名的APK
     *
     * @param packageName app 的包名
     */
    public static boolean unInstallApk(String packageName, Context context) {
        // True means the uninstall screen was started, not that the package was removed.
        boolean flag = false;
        if (isApkInstalled(context, packageName)) {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstall_intent = new Intent(Intent.ACTION_DELETE, packageURI);
            context.startActivity(uninstall_intent);
            flag = true;
        }
        return flag;
    }


    /**
     * 检查APP是否安装。
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        // Null or empty names return false without querying the package manager.
        if (null == packageName || "".equals(packageName)) {
            return false;
        }
        PackageInfo info = null;
        try {
            // NameNotFoundException leaves info null, which yields false.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (info == null) {
            return false;
        }
        return true;
    }


    /**
     * 启动安装包含安装未知来源应用界面
     *
     * @param activity activity
     */
    private static void startInstallPermissionSettingActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Needed so the settings screen can start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
