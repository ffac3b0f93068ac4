/*
 * Prints a message to standard output, dropping null or empty messages.
 */
package com.brivitor.sdk.base.utils;

import android.text.TextUtils;

import java.io.PrintStream;

public final class ConsoleLogger {

    public static void printMessage(final String debugMsg) {
        if (TextUtils.isEmpty(debugMsg)) {
            return;
        }
        PrintStream writeStream = System.out;
        writeStream.println(debugMsg);
    }
}
