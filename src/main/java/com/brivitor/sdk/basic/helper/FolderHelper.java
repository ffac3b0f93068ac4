/*
 * Returns the path of a log directory under a BriviTor root folder, creating folders as needed.
 * External storage is preferred, with the app's internal files directory as the fallback. The
 * chosen root is cached in a static field and reused while it still exists on disk.
 */
package com.brivitor.sdk.basic.helper;

import android.os.Environment;
import android.text.TextUtils;

import com.brivitor.sdk.basic.SingletonHolder;

import java.io.File;

/**
 * @description 文件夹辅助类
 */
@SuppressWarnings({"AlibabaAvoidManuallyCreateThread", "AlibabaMethodTooLong",
        "AlibabaAvoidCommentBehindStatement"})
public final class FolderHelper {
    public static String rootFolder;

    /**
     * 获取日志文件路径
     *
     * @return 日志文件路径
     */
    public static String getLogFolderPath() {
        // The root is recomputed when unset or when its folder has been removed, so a deleted root
        // is recreated on the next call.
        if (TextUtils.isEmpty(rootFolder) || !new File(rootFolder).exists()) {
            boolean isMounted = Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState());
            boolean isExternalStorageExist = Environment.getExternalStorageDirectory().exists();
            // External storage is chosen only when it is both mounted and its directory exists. An
            // unmounted card, for example, gives filesDir/BriviTor/ instead.
            String rootPath = isMounted && isExternalStorageExist ? Environment
                    .getExternalStorageDirectory().getAbsolutePath() + "/BriviTor/"
                    :
                    SingletonHolder.APPLICATION.getFilesDir().getAbsolutePath()
                            + "/BriviTor/";
            File rootDir = new File(rootPath);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            rootFolder = rootPath;
        }
        File rootParDir = new File(rootFolder);
        // The log subfolder is created on demand. The returned absolute path has no trailing
        // separator.
        File logDir = new File(rootParDir, "log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir.getAbsolutePath();
    }
}
