/*
 * Writes an error report through Rlog only when its log switch is on: the source label on one
 * line, then the printed stack trace of the throwable and of each cause along its chain.
 */
package com.brivitor.sdk.base.utils;

import android.text.TextUtils;

import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public final class ExceptionLogger {

    public static void logError(String source, Throwable cause) {
        // Plain alias for logErrorDetail.
        logErrorDetail(source, cause);
    }

    public static void logErrorDetail(String source, Throwable cause) {
        if (!Rlog.isLogSwitch()) {
            return;
        }
        Rlog rlog = new Rlog();
        StringBuilder errorContent = new StringBuilder();
        errorContent.append(source).append("\n");
        if (cause != null) {
            Writer info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            Throwable throwable = cause;
            // Walking getCause prints each nested cause's trace separately, in addition to the
            // Caused by sections the outer trace already holds.
            while (throwable != null) {
                throwable.printStackTrace(printWriter);
                throwable = throwable.getCause();
            }
            printWriter.close();
            String errorInfo = info.toString();
            errorContent.append(errorInfo);
        }
        String logFileName = null;
        if (TextUtils.isEmpty(logFileName) || (!logFileName.endsWith(".txt") && !logFileName.endsWith(".log"))) {
            rlog.writeLog(errorContent.toString());
        } else {
            rlog.writeLog(errorContent.toString(), null);
        }
    }

}
