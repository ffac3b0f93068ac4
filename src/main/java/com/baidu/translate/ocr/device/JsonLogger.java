/*
 * Logs a throwable with its stack trace at error level under one fixed tag.
 */
package com.baidu.translate.ocr.device;

import android.util.Log;

final class JsonLogger {

    private JsonLogger() {
    }

    static void logError(Throwable e) {
        Log.e("JsonLogger", "json error", e);
    }
}
