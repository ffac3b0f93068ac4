/*
 * Wraps logcat with a process-wide switch and appends timestamped lines to files under the app's
 * files/log directory. The switch starts false, so d and e print nothing until setLogSwitch(true)
 * is called. The file writers ignore the switch and need only SingletonHolder.APPLICATION and a
 * usable directory.
 */
package com.brivitor.sdk.libcommon.commonutil;

import android.util.Log;

import com.brivitor.sdk.basic.SingletonHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志。开关由 BriviTorSdk.init 设置（测试包打开）；writeLog 把内容追加到应用目录下的 log 文件。
 */
public class Rlog {
    private static boolean logSwitch;

    public static boolean isLogSwitch() {
        return logSwitch;
    }

    public static void setLogSwitch(boolean logSwitch) {
        Rlog.logSwitch = logSwitch;
    }

    public static void d(String tag, String msg) {
        if (logSwitch) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logSwitch) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * 写入默认日志文件 log/rlog.txt
     */
    public void writeLog(String content) {
        writeLog(content, null);
    }

    /**
     * 写入 log 目录下的指定文件，fileName 为空时写入 rlog.txt
     */
    public void writeLog(String content, String fileName) {
        // With no application context there is no files directory, so the line is dropped
        // silently.
        if (SingletonHolder.APPLICATION == null) {
            return;
        }
        File dir = new File(SingletonHolder.APPLICATION.getFilesDir(), "log");
        // If the directory is missing and cannot be created, the write is skipped instead of
        // failing inside FileWriter.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Only a null fileName selects rlog.txt.
        File file = new File(dir, fileName == null ? "rlog.txt" : fileName);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // Append mode keeps earlier lines, and try-with-resources closes the writer even when
        // write throws.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + content + "\n");
        } catch (IOException e) {
            // Log.e is called directly, so file errors reach logcat even while the switch is off.
            Log.e("Rlog", "writeLog: " + e.getMessage());
        }
    }
}
