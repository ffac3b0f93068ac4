/*
 * Computes how far a view must be moved up so that its bottom edge stays above a soft keyboard of
 * known height, from the view's on-screen position and the display height.
 */
package com.brivitor.sdk.base.widget;

import android.content.Context;
import android.view.View;

/**
 * 软键盘弹出时计算布局需要上移的距离
 */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    /**
     * 让 targetView 的底边留在键盘之上所需的顶部外边距（负数为上移），无需移动时为 0
     */
    public static int calculateMargin(Context context, View targetView, int keyBoardHeight) {
        if (context == null || targetView == null) {
            return 0;
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int targetBottom = location[1] + targetView.getHeight();
        int visibleBottom = context.getResources().getDisplayMetrics().heightPixels - keyBoardHeight;
        // Example: display height 2000, keyboard 800 and view bottom at 1500 give visibleBottom
        // 1200 and a result of -300; a bottom at or above 1200 gives 0.
        return targetBottom > visibleBottom ? visibleBottom - targetBottom : 0;
    }
}
