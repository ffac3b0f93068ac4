/*
 * Hides the soft keyboard from the window of the activity's currently focused view, doing nothing
 * when no view has focus and printing any exception instead of throwing it.
 */
package com.brivitor.sdk.libcommon.sys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {


    /**
     * 关闭键盘
     */
    public static void hideActivitySoftInput(Activity mContext) {
        try {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View currentFocus = mContext.getCurrentFocus();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
