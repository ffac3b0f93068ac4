/*
 * Shows a BaseDialog with a Bundle of arguments through an activity's support FragmentManager, and
 * does nothing when the activity is not alive or is not a FragmentActivity.
 */
package com.brivitor.sdk.base.utils.dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brivitor.sdk.libcommon.uiutil.BaseDialog;
import com.brivitor.sdk.libcommon.uiutil.FragmentUtil;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;

/**
 * 在页面上显示弹框
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * 页面存活时以 bundle 为参数显示弹框
     */
    public static void showDialog(Activity activity, BaseDialog dialog, Bundle bundle) {
        // Returning early here is silent, so the caller gets no sign that the dialog was not
        // shown; the cast below depends on the instanceof check.
        if (!LifeCycleChecker.isActivitySurvival(activity) || !(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentUtil.openDialog(((FragmentActivity) activity).getSupportFragmentManager(), dialog, bundle);
    }
}
