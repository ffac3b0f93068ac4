/*
 * Base DialogFragment that fixes the order of the subclass hooks. In onCreateView, initBefore runs
 * first, then the layout is inflated into mRootView, then state is restored from either bundle,
 * and only then does inflateView bind views. setWindow runs in every onStart that has a dialog.
 * FragmentUtil.openDialog supplies the arguments that initOrRestoreState reads on first creation.
 */
package com.brivitor.sdk.libcommon.uiutil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * 弹框基类：先设置窗口（initBefore），再加载 getContentLayoutId 布局，恢复状态后交给子类绑定视图
 */
public abstract class BaseDialog extends DialogFragment {
    protected Activity mActivity;
    protected View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host context is not an Activity, mActivity stays null, so subclasses must check
        // it.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initBefore();
        // attachToRoot is false because the fragment attaches the returned view itself.
        mRootView = inflater.inflate(getContentLayoutId(), container, false);
        // On first creation savedInstanceState is null, so the arguments are used. After
        // recreation the saved bundle is used, and the arguments are not passed even if they are
        // present.
        initOrRestoreState(savedInstanceState != null ? savedInstanceState : getArguments());
        inflateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment does not show as a dialog, so setWindow runs only
        // when a dialog window exists.
        if (getDialog() != null) {
            setWindow();
        }
    }

    /**
     * 加载布局前调用，用于设置对话框窗口
     */
    public abstract void initBefore();

    public abstract int getContentLayoutId();

    /**
     * mRootView 已加载，绑定视图
     */
    public abstract void inflateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    /**
     * 恢复状态：重建时为保存的状态，首次创建时为 arguments
     */
    public abstract void initOrRestoreState(Bundle savedInstanceState);

    /**
     * 显示时调整窗口属性
     */
    public void setWindow() {
    }

    /**
     * 请求结束时调用
     */
    public void requestComplete() {
    }
}
