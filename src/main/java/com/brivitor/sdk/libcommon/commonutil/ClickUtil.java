/*
 * Debounces clicks using one shared timestamp; the method is synchronized, so calls from any
 * thread see a consistent last time.
 */
package com.brivitor.sdk.libcommon.commonutil;

/**
 * 防止重复点击
 */
public final class ClickUtil {
    private static final long INTERVAL = 500L;
    private static long lastClickTime;

    private ClickUtil() {
    }

    /**
     * 距上次点击不到 500ms 时返回 true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only an accepted click moves lastClickTime. With clicks at 1000 and 1300 ms, the second
        // returns true and the reference stays at 1000. A gap of zero or less counts as a new
        // click.
        if (0 < timeD && timeD < INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
