/*
 * Detects the soft keyboard opening and closing by watching layout passes of the content view and
 * comparing the visible window bottom with the screen height captured at construction. The
 * constructor sets resize mode and locks portrait, which keeps that height meaningful. onCreate
 * attaches the layout listener; onDestory detaches it and drops the activity, after which
 * getVirtualBarHeight can no longer be used. Each pass compares the covered height with the
 * previous one: any growth reports a pop with the new height, while a shrink of more than 250
 * pixels reports a close with the old height.
 */
package com.brivitor.sdk.libcommon.sys;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 帮助键盘上拉，下拉时回调监听
 */
public class KeyBoardHelper {
    private Activity activity;
    private int screenHeight;
    /**
     * Covered height seen on the previous layout pass, starting at 0.
     */
    private int blankHeight = 0;
    private OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener;

    public KeyBoardHelper(Activity activity) {
        this.activity = activity;
        // Read once in pixels; it is not refreshed later.
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        //设置软键盘的模式为 SOFT_INPUT_ADJUST_RESIZE，并固定竖屏
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void onCreate() {
        activity.findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void onDestory() {
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        activity = null;
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            //getWindowVisibleDisplayFrame会将Rect的top, left, bottom, right赋值，其中top与left一般为0
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // E.g. screenHeight 1920 and rect.bottom 1100 give 820 pixels covered.
            int heightDifference = screenHeight - rect.bottom;
            if (heightDifference != blankHeight) {
                // Any increase counts, e.g. 0 to 820 reports pop(820); a drop of 250 or less
                // reports nothing, while 820 to 0 reports close(820).
                if (heightDifference > blankHeight) {
                    //弹出软键盘
                    if (onKeyBoardStatusChangeListener != null) {
                        onKeyBoardStatusChangeListener.onKeyBoardPop(heightDifference);
                    }
                } else {
                    //收起软键盘
                    if (blankHeight - heightDifference > 250) {
                        if (onKeyBoardStatusChangeListener != null) {
                            onKeyBoardStatusChangeListener.onKeyBoardClose(blankHeight);
                        }
                    }
                }
            }
            // Stored on every pass, so the next comparison uses the latest height even when
            // nothing was reported.
            blankHeight = heightDifference;
        }

    };

    public void setOnKeyBoardStatusChangeListener(OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener) {
        this.onKeyBoardStatusChangeListener = onKeyBoardStatusChangeListener;
    }


    public int getVirtualBarHeight() {
        int vh = 0;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            // getRealMetrics includes system bars while getHeight excludes them, e.g. 1920 - 1794
            // = 126; any exception leaves 0.
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    public interface OnKeyBoardStatusChangeListener {
        void onKeyBoardPop(int keyBoardheight);

        void onKeyBoardClose(int oldKeyBoardheight);
    }
}
