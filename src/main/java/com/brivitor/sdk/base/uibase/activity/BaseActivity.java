/*
 * Base class for the SDK's screens. onCreate remembers the activity as mContext, sets the layout
 * from getContentLayoutId, then calls inflateMainView so subclasses can fill it. The helpers start
 * activities for a result and show dialogs through the support fragment manager.
 */
package com.brivitor.sdk.base.uibase.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitor.sdk.libcommon.uiutil.BaseDialog;
import com.brivitor.sdk.libcommon.uiutil.FragmentUtil;

/**
 * SDK 页面基类：设置内容布局后交给子类装配主体布局
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getContentLayoutId());
        // Runs after setContentView, so a subclass can find views of the content layout here.
        inflateMainView();
    }

    /**
     * 页面整体布局
     */
    protected abstract int getContentLayoutId();

    /**
     * 在整体布局中装配主体布局
     */
    protected void inflateMainView() {
    }

    /**
     * 启动页面并等待结果
     */
    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * 以 bundle 为参数显示弹框
     */
    public void openDialog(BaseDialog dialog, Bundle bundle) {
        // Hands the dialog and its arguments to FragmentUtil with this activity's support fragment
        // manager.
        FragmentUtil.openDialog(getSupportFragmentManager(), dialog, bundle);
    }
}
