/*
 * Wraps the one-click login SDK flow. requestToken builds the auth page theme, asks the SDK for a
 * token, and registers a row of third-party login buttons and a title view on that page. Results
 * arrive in oneLoginListener, which passes a token or a failure to the OneLoginCallback; the
 * button handlers pass a third-party choice. Both then close the auth page and any custom loading
 * dialog through dismissAuthAndLoading. The listener and the handlers share the captured auth
 * Activity, the dialog and the clickLogin flag, and a background thread shared by all instances
 * re-registers the SDK after a successful token.
 */
package com.brivitor.sdk.user.biz.one_login.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.sys.DisplayUtil;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录的封装
 */
public final class OneLoginUtils {

    ProgressDialog loadingDialog;// 自定义loading框
    Activity activity; // 当前一键登录界面的Activity
    public boolean clickLogin = false;// 是否是点击了一键登录
    OneLoginCallback callback;
    /**
     * Bound to the shared background looper, and used only to post the SDK re-registration after a
     * successful token.
     */
    Handler handler;
    /**
     * Reset to 30 each time the theme is built, so a value set before requestToken does not
     * survive it. addOtherView reads it as the title's left margin in dp.
     */
    public int marginLeft;
    public boolean useCustomLoading = true;// 是否使用自定义的loading
    /**
     * Created and started by the first constructor only, under the class lock, so concurrent
     * constructors cannot start two threads.
     */
    private static HandlerThread sHandlerThread;

    public OneLoginUtils(OneLoginCallback callback) {
        this.callback = callback;
        synchronized (OneLoginUtils.class) {
            if (sHandlerThread == null) {
                sHandlerThread = new HandlerThread("oneLoginUtils");
                sHandlerThread.start();
            }
        }
        // Each instance gets its own Handler, but all of them post to the same thread.
        handler = new Handler(sHandlerThread.getLooper());
    }

    /**
     * Closes the SDK auth page. Only in custom-loading mode does it also dismiss the dialog and
     * drop the Activity reference that the listener set. The dialog is nulled after dismissal, so
     * a second call skips it.
     */
    final void dismissAuthAndLoading() {
        OneLoginHelper.with().dismissAuthActivity();
        if (useCustomLoading) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            activity = null;
        }
    }

    // 发起获取登录授权token码
    public final void requestToken(Activity activity) {
        // Cleared here so that a failure toast for an unrecognized error code appears only if the
        // login button is pressed during this request.
        clickLogin = false; //默认没有点击一键登录
        // Must run before addOtherView, because building the theme resets marginLeft, which the
        // title view's margin uses.
        OneLoginThemeConfig mConfig = getOneLoginThemeConfig(activity);
        OneLoginHelper.with().requestToken(mConfig, oneLoginListener);//發起一鍵登錄取號，成功失敗都會在監聽中返回
        addOtherView(activity);
        Log.d("OneLogin", "oneLoginRequestToken");
    }


    /**
     * Builds two custom views and registers them with the SDK under fixed keys. The first is a
     * bottom-centered row of third-party buttons 84dp above the bottom; the second is a title
     * placed marginLeft dp from the left and 68dp from the top. Because the layouts are inflated
     * with a null parent, the layout params set here are the only ones the views carry.
     */
    private void addOtherView(Activity activity) {

        // 自定义控件
        RelativeLayout mOtherViewLayout;
        mOtherViewLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.user_layout_other_login,
                null);
        //设置RelativeLayout的宽高以及相对位置
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(0, 0, 0, DisplayUtil.dip2px(activity, 84));
        mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);//水平居中
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//靠下
        mOtherViewLayout.setLayoutParams(mLayoutParams);

        // weixin
        mOtherViewLayout.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rlog.d("OneLogin", "微信登录");
                // Each button first closes the auth page and loading before handing over. The
                // weixin and qq handlers then notify the callback.
                dismissAuthAndLoading();
                StatReporter.reportStat("click_weixin", null);
                if(callback != null) {
                    callback.onWeixinLogin();
                }
            }
        });
        // qq
        mOtherViewLayout.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rlog.d("OneLogin", "qq登录");
                dismissAuthAndLoading();
                StatReporter.reportStat("click_qq", null);
                if(callback != null) {
                    callback.onQqLogin();
                }
            }
        });
        // baidu
        mOtherViewLayout.findViewById(R.id.baidu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rlog.d("OneLogin", "登录");
                // Unlike the other two buttons, this one calls no callback method, so nothing
                // follows once the page closes.
                dismissAuthAndLoading();
                StatReporter.reportStat("click_baidu", null);
            }
        });


        //注册控件
        AuthRegisterViewConfig configForOtherLogin = new AuthRegisterViewConfig.Builder().setView(mOtherViewLayout).setRootViewId(
                0).build();
        // Each requestToken call inflates a new row and registers it under this key.
        OneLoginHelper.with().addOneLoginRegisterViewConfig("other_login", configForOtherLogin);

        //设置其他登陆（标题）
        RelativeLayout mOtherTitleLayout;
        mOtherTitleLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.user_layout_other_title,
                null);
        //设置RelativeLayout的宽高以及相对位置
        RelativeLayout.LayoutParams mLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses the same marginLeft value that the theme passes to the number and slogan views.
        mLayoutParams2.setMargins(DisplayUtil.dip2px(activity, marginLeft), DisplayUtil.dip2px(activity, 68), 0, 0);
        mOtherTitleLayout.setLayoutParams(mLayoutParams2);

        //注册控件
        AuthRegisterViewConfig otherTitleConfig = new AuthRegisterViewConfig.Builder().setView(mOtherTitleLayout).setRootViewId(
                0).build();
        OneLoginHelper.with().addOneLoginRegisterViewConfig("other_title", otherTitleConfig);
    }


    /**
     * Builds the auth page theme. The only computed values are the width and horizontal offset of
     * the switch-account text; everything else is a fixed color, size, offset or resource name.
     */
    private OneLoginThemeConfig getOneLoginThemeConfig(Activity activity) {
        marginLeft = 30;
        Paint paint = new Paint();
        paint.setTextSize(DisplayUtil.dip2px(activity, 14));
        String mAuthNavTitle = "切换账号";


        // Measures the text in pixels at a 14dp text size, then converts the result to dp so it
        // can be combined with the dp offsets below.
        int width = DisplayUtil.px2dip(activity, (int)paint.measureText(mAuthNavTitle)); //文案宽度
        // Example: if the text measures 56dp, the offset is 360 - 56 - 30 = 274. The measured
        // width is also reused as the switch view's layout width.
        int width2 = 360 - width - marginLeft; //切换账号的左边距

        // The SDK's built-in button loading image is named only when custom loading is off. With
        // custom loading an empty name is passed, and onLoginLoading shows a dialog instead.
        return new OneLoginThemeConfig //授权页面UI配置
                .Builder()
                .setStatusBar(-1, -1, true)// 设置授权 Activity 状态栏颜色
                .setLogoImgView("", 0, 0, true, 0, 0, 0)
                .setNumberView(0XFF4A4A4A, 20, 193, 0, marginLeft) //设置手机号字体颜色大小，偏移位置
                .setSloganView(0XFFC6C9D1, 14, 159, 0, marginLeft) //设置标语颜色大小，偏移位置
                .setSwitchView(
                        mAuthNavTitle,
                        0XFF4A4A4A, //字体颜色
                        14, //字体大小
                        false, //是否下划线
                        197,//y
                        0,
                        width2)//设置切换账号字体颜色大小，是否下划线，偏移位置
                .setSwitchViewLayout("", width, 25) //，复写layout。
                .setLogBtnLoadingView(!useCustomLoading ? "umcsdk_load_dot_white" : "", 20, 20, 12)//设置 SDK 内置 Loading 图片名称，宽，高，间距
                .setAuthNavReturnImgView("basic_icon_close", 16, 16, false, 18)//设置 返回按钮 图片名称，宽，高，是否隐藏，偏移
                .setLogBtnLayout("basic_common_red_button_bg", "basic_bg_fillet_brown", 300, 48, 255, 0, 0) //设置登录按钮图片，点击样式宽高偏移等。
                .setLogBtnTextView("一键登录", 0XFFFFFFFF, 16)//设置登录按钮字体，颜色大小
                .setPrivacyLayout(300, 325, 0, 0, true) //设置隐私栏的位置，宽度。
                .setPrivacyClauseView(0XFFB9BBC3, 0XFFF96D6F, 12) //设置协议文字颜色。
                .setPrivacyTextGravity(3) //设置隐私栏文字方向，居左
                .setPrivacyCheckBox("basic_icon_radio_unselected", "basic_icon_radio_selected", false, 14, 14) //设置勾选框图片，默认是否选中，宽，高。

                .setPrivacyClauseTextStrings(
                        "请阅读并同意",
                        "《云手机用户协议》",
                        "https://terms.example/termofservice/professionaldeal.htm",
                        "",

                        "和",
                        "《隐私政策》",
                        "https://terms.example/termofservice/professionalysxy.htm",
                        "",
                        " ",
                        "",
                        "",
                        ""
                )
                .build();
    }

    /**
     * requestToken passes this same instance to the SDK for every request, so the state it touches
     * belongs to this OneLoginUtils object.
     */
    public AbstractOneLoginListener oneLoginListener = new AbstractOneLoginListener() {
        @Override
        public void onResult(JSONObject jsonObject) {
            Log.i("OneLogin", "取号结果为：" + jsonObject.toString());
            try {
                // A missing key read with getInt or getString, here or in the error branch, throws
                // JSONException and ends in the catch block's failure path.
                if (jsonObject.getInt("status") == 200) {

                    String process_id = jsonObject.getString("process_id");
                    String token = jsonObject.getString("token");
                    // optString returns an empty string instead of throwing when authcode is
                    // absent, so only process_id and token are required.
                    String authcode = jsonObject.optString("authcode");
                    if (callback != null) {
                        callback.onTokenReceived(process_id, token, authcode);
                    }
                    OneLoginHelper.with().stopLoading();//停止转圈动画
                    dismissAuthAndLoading();
                    // Re-registration is posted to the shared background thread instead of running
                    // inline in the result callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 重新注册一键登录
                            OneLoginHelper.with().register("", 2000);
                        }
                    });

                } else {
                    // Every non-200 result is reported with its full JSON before the error code is
                    // inspected.
                    StatReporter.reportStat("OneLoginRequestError", new com.alibaba.fastjson.JSONObject().fluentPut("ongLoginResult",
                            jsonObject.toString()));
                    String errorCode = jsonObject.getString("errorCode");
                    // This code is handled on its own path. It notifies failure, dismisses and
                    // returns, skipping the toasts and the final log below.
                    if (errorCode.equals("-20303")) {
                        Log.d("OneLogin", "用户点击切换账号");
                        if (callback != null) {
                            callback.onLoginFailed();
                        }
                        dismissAuthAndLoading();
                        return;
                    } else if (errorCode.equals("-20301") || errorCode.equals("-20302")) {
                        // These two codes only log and show no toast, but the shared failure
                        // handling below still runs.
                        Log.d("OneLogin", "用户点击返回键关闭了授权页面");
                    } else if (errorCode.equals("-40102")) {
                        // Shows the SDK's metadata.resultDesc when it is present and non-empty,
                        // and a generic failure toast otherwise.
                        if (jsonObject.has("metadata") && jsonObject.getJSONObject("metadata").has("resultDesc") && !TextUtils.isEmpty(jsonObject.getJSONObject("metadata").getString("resultDesc"))) {
                            ToastHelper.show(jsonObject.getJSONObject("metadata").getString("resultDesc"));
                        } else {
                            ToastHelper.show("授权登录失败");
                        }

                        Log.d("OneLogin", "移动 SDK 取号失败");
                    } else if (errorCode.equals("-20106")) {
                        ToastHelper.show("授权登录失败");
                        Log.d("OneLogin", "一键登录时用户切换了数据流量或者更换了SIM卡");
                    } else if (clickLogin) { //点击了一键登录但出错
                        ToastHelper.show("授权登录失败");
                    }
                    // Reached by every error code except the early-return one, so each of those
                    // results notifies the callback once and closes the page.
                    if (callback != null) {
                        callback.onLoginFailed();
                    }
                    dismissAuthAndLoading();
                    Log.d("OneLogin", "取号失败:" + jsonObject.toString());
                }

            } catch (JSONException e) {

                // A parse failure notifies the callback and closes the page like an error result,
                // but with no toast and no stat report.
                if (callback != null) {
                    callback.onLoginFailed();
                }
                dismissAuthAndLoading();
                Log.d("OneLogin", "取号失败:" + jsonObject.toString());

            }
        }

        @Override
        public void onPrivacyClick(String clauseName, String url) {
            Log.d("OneLogin", "当前点击了隐私条款名为：" + clauseName + "---地址为:" + url);
        }

        @Override
        public void onLoginButtonClick() {
            Log.d("OneLogin", "当前点击了登录按钮");
            // Read only by the error branch of onResult, to decide whether an unrecognized failure
            // gets a toast.
            clickLogin = true;
        }

        @Override
        public void onSwitchButtonClick() {
            super.onSwitchButtonClick();
        }

        @Override
        public void onBackButtonClick() {
            super.onBackButtonClick();
        }

        @Override
        public void onRequestTokenSecurityPhone(String errorMsg) {
            super.onRequestTokenSecurityPhone(errorMsg);
        }

        @Override
        public void onLoginLoading() {
            Log.d("OneLogin", "开始加载 loading");
            // The dialog needs the auth Activity captured in onAuthActivityCreate. If that hasn't
            // happened, or custom loading is off, nothing is shown.
            if (useCustomLoading && activity != null) {
                // The dialog is indeterminate and cancelable. It is stored in loadingDialog so
                // that dismissAuthAndLoading can close it.
                loadingDialog = ProgressDialog.show(activity, null, "一键登录取号中", true, true);
            }

        }

        @Override
        public void onAuthActivityCreate(Activity activity) {
            Log.d("OneLogin", "当前弹起授权页面:" + activity.getClass().getSimpleName());
            if (useCustomLoading) {
                // Captured only in custom-loading mode, and cleared again by
                // dismissAuthAndLoading.
                OneLoginUtils.this.activity = activity;
            }
            StatReporter.reportStat("OneLoginActivity", null);
        }

        @Override
        public void onAuthWebActivityCreate(Activity activity) {
            Log.d("OneLogin", "当前弹起授权Web页面:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onPrivacyCheckBoxClick(boolean isChecked) {
            Log.d("OneLogin", "当前点击了CheckBox---" + isChecked);
        }

    };

}
