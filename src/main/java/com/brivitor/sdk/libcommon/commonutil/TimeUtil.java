/*
 * Formats the current time as yyyy-MM-dd HH:mm:ss in the default time zone, building a new
 * SimpleDateFormat per call because that class is not thread-safe.
 */
package com.brivitor.sdk.libcommon.commonutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getStringDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
