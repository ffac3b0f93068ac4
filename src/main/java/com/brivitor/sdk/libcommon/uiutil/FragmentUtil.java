/*
 * Shows BaseDialog instances through a FragmentManager, skipping cases where show would throw or
 * repeat.
 */
package com.brivitor.sdk.libcommon.uiutil;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 显示弹框
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * 以 bundle 为参数显示弹框；已显示或页面状态已保存时不显示
     */
    public static void openDialog(FragmentManager fragmentManager, BaseDialog dialog, Bundle bundle) {
        // Adding an already-added instance again, or committing after onSaveInstanceState, throws,
        // so both cases return without showing.
        if (fragmentManager == null || dialog == null || dialog.isAdded() || fragmentManager.isStateSaved()) {
            return;
        }
        dialog.setArguments(bundle);
        // Tagging with the class's simple name lets callers find the dialog with
        // findFragmentByTag.
        dialog.show(fragmentManager, dialog.getClass().getSimpleName());
    }

    /**
     * 在 fragment 所在页面显示弹框
     */
    public static void openDialog(Fragment fragment, BaseDialog dialog, Bundle bundle) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // The fragment must be added, or getParentFragmentManager would throw.
        openDialog(fragment.getParentFragmentManager(), dialog, bundle);
    }
}
