/*
 * Builds a GT3ConfigBean for the Geetest captcha dialog and routes its listener events to a
 * GeetestCallback. Only dialog results, button clicks and failures reach the callback; the other
 * events are logged or ignored. Failures are posted to a Handler, where each error whose code is
 * not "_01" shows a toast and calls onVerifyFailed.
 */
package com.brivitor.sdk.user.util;

import android.os.Handler;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3Listener;
import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;

public final class GeetestConfigHelper {

    /**
     * The listener captures the callback and calls it on later events, so a null callback fails
     * when the first such event arrives.
     */
    public static GT3ConfigBean createConfig(final GeetestCallback callback) {
        GT3ConfigBean gt3ConfigBean = new GT3ConfigBean();
        //设置验证模式
        gt3ConfigBean.setPattern(1);
        //设置点击灰色区域是否消失
        gt3ConfigBean.setCanceledOnTouchOutside(false);
        //关闭debug模式
        gt3ConfigBean.setDebug(false);
        //设置点击过程回调
        gt3ConfigBean.setListener(new GT3Listener() {
            @Override
            public void onDialogResult(String s) {
                callback.onDialogResult(s);
            }

            @Override
            public void onStatistics(String s) {
                Rlog.e("GeetestConfigUtils", "GT3BaseListener-->onStatistics-->" + s);
            }

            @Override
            public void onClosed(int i) {
            }

            @Override
            public void onSuccess(String s) {
                Rlog.e("GeetestConfigUtils", "GT3BaseListener-->onSuccess-->" + s);
            }

            @Override
            public void onFailed(final GT3ErrorBean gt3ErrorBean) {
                // new Handler() binds to the looper of the thread running onFailed, so that thread
                // must have one. The check runs on a later turn of that looper.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Errors with code "_01" are dropped silently, with no toast and no
                        // callback.
                        if (!"_01".equals(gt3ErrorBean.errorCode)) {
                            // The toast text is read through SingletonHolder.APPLICATION, so that
                            // must be set before any failure is handled.
                            ToastHelper.show(SingletonHolder.APPLICATION.getResources().getString(R.string.basic_gt_verity_failed_tip));
                            callback.onVerifyFailed();
                        }
                    }
                });
            }

            @Override
            public void onButtonClick() {
                callback.onButtonClick();
            }

            @Override
            public void onDialogReady(String s) {
                Rlog.e("GeetestConfigUtils", "GT3BaseListener-->onDialogReady-->" + s);
            }

            @Override
            public void onApi2Result(String s) {
                //api2验证结果返回。
                Rlog.e("GeetestConfigUtils", "GT3BaseListener-->onApi2Result-->" + s);
            }

            @Override
            public void onApi1Result(String s) {
                Rlog.e("GeetestConfigUtils", "GT3BaseListener-->onApi1Result-->" + s);
            }
        });

        //设置语言
        gt3ConfigBean.setLang(null);
        //设置超时
        gt3ConfigBean.setTimeout(10000);
        //设置webview超时
        gt3ConfigBean.setWebviewTimeout(10000);
        return gt3ConfigBean;
    }

    /**
     * Callers implement this. onVerifyFailed comes from onFailed for codes other than "_01", and
     * the other two methods mirror the listener's onButtonClick and onDialogResult.
     */
    public static abstract class GeetestCallback {
        public abstract void onVerifyFailed();

        public abstract void onButtonClick();

        public abstract void onDialogResult(String s);
    }
}
