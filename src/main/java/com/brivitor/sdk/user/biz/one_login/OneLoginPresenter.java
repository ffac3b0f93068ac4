/*
 * Starts a one-tap login through OneLoginHelper and sends its results to OneLoginLoadingActivity.
 * The oneLoginUtils field holds a callback. A received token becomes a CheckLoginRequestBean
 * passed to checkLogin, a failure becomes loginComplete(false), and the WeChat and QQ choices call
 * wxLogin and qqLogin. requestToken builds the auth page theme and requests the token with
 * oneLoginUtils.oneLoginListener. It then registers two inflated views, an other-login row and a
 * title, on the auth page. onActivityResult handles request code 947 by reading a loginSuccess
 * extra.
 */
package com.brivitor.sdk.user.biz.one_login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseLifeCycleActivity;
import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.libcommon.sys.DisplayUtil;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.user.activity.OneLoginLoadingActivity;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.biz.one_login.util.OneLoginCallback;
import com.brivitor.sdk.user.biz.one_login.util.OneLoginUtils;
import com.brivitor.sdk.user.biz.one_login.util.OtherLoginClickListener;

public final class OneLoginPresenter extends BaseActBizPresenter<OneLoginLoadingActivity, BaseActBizModel> {
    /**
     * The field is set up when the presenter is constructed, so the callback exists before
     * requestToken is ever called.
     */
    public OneLoginUtils oneLoginUtils = new OneLoginUtils(new OneLoginCallback() {
        @Override
        public void onTokenReceived(String processId, String token, String authCode) {
            // A token can arrive after the activity has gone, so it is dropped then. The other
            // three callbacks make no such check.
            if (!LifeCycleChecker.isActivitySurvival(mHostActivity)) {
                return;
            }

            CheckLoginRequestBean requestBean = new CheckLoginRequestBean();
            // The request combines the device value HttpConfig.CUID with the three values returned
            // by the one-tap SDK.
            requestBean.setPadUnique(HttpConfig.CUID);
            requestBean.setCheckLoginType("1");
            requestBean.setGeetestAuthcode(authCode);
            requestBean.setGeetestProcessId(processId);
            requestBean.setGeetestToken(token);
            mHostActivity.checkLogin(requestBean);
        }

        @Override
        public void onLoginFailed() {
            mHostActivity.loginComplete(false);
        }

        @Override
        public void onWeixinLogin() {
            mHostActivity.wxLogin();
        }

        @Override
        public void onQqLogin() {
            mHostActivity.qqLogin();
        }
    });

    public void requestToken() {
        if (null != oneLoginUtils) {
            BaseLifeCycleActivity activity = this.mHostActivity;
            // clickLogin is reset to false at the start of every token request.
            oneLoginUtils.clickLogin = false;
            OneLoginHelper helper = OneLoginHelper.with();
            oneLoginUtils.marginLeft = 30;
            // measure the switch text so the switch view can be right-aligned on a 360dp wide layout
            Paint paint = new Paint();
            paint.setTextSize(DisplayUtil.dip2px(activity, 14));
            // The switch text is measured at 14dp in pixels and converted back to dp. For a 56dp
            // width, switchOffsetX is 360 − 56 − 30 = 274. That ends the switch 30dp from the
            // right edge, matching the 30dp left inset of the slogan and number.
            int switchWidth = DisplayUtil.px2dip(activity, (int) paint.measureText("\u5207\u6362\u8d26\u53f7"));
            int switchOffsetX = 360 - switchWidth - oneLoginUtils.marginLeft;
            // Colors are packed ARGB ints, so -1 is opaque white. The loading view name is empty
            // when oneLoginUtils.useCustomLoading is true, and otherwise it is
            // umcsdk_load_dot_white.
            helper.requestToken(new OneLoginThemeConfig.Builder().setStatusBar(-1, -1, true)
                    .setLogoImgView("", 0, 0, true, 0, 0, 0)
                    .setSloganView(-3749423, 14, 159, 0, oneLoginUtils.marginLeft)
                    .setNumberView(-11908534, 20, 193, 0, oneLoginUtils.marginLeft)
                    .setSwitchView("\u5207\u6362\u8d26\u53f7", -11908534, 14, false, 197, 0, switchOffsetX)
                    .setSwitchViewLayout("", switchWidth, 25)
                    .setLogBtnLoadingView(!oneLoginUtils.useCustomLoading ? "umcsdk_load_dot_white" : "", 20, 20, 12)
                    .setAuthNavReturnImgView("basic_icon_close", 16, 16, false, 18)
                    .setLogBtnLayout("basic_common_red_button_bg", "basic_bg_fillet_brown", 300, 48, 255, 0, 0)
                    .setLogBtnTextView("\u4e00\u952e\u767b\u5f55", -1, 16).setPrivacyLayout(300, 325, 0, 0, true)
                    .setPrivacyClauseView(-4604989, -430737, 12).setPrivacyTextGravity(3)
                    .setPrivacyCheckBox("basic_icon_radio_unselected", "basic_icon_radio_selected", false, 14, 14)
                    .setPrivacyClauseTextStrings("\u8bf7\u9605\u8bfb\u5e76\u540c\u610f",
                    "\u300a\u793a\u4f8b\u7528\u6237\u534f\u8bae\u300b",
                    "https://www.vendor.example/termofservice/professionaldeal.htm", "", "\u548c",
                    "\u300a\u9690\u79c1\u653f\u7b56\u300b", "https://www.vendor.example/termofservice/professionalysxy.htm",
                    "", " ", "", "", "").build(), oneLoginUtils.oneLoginListener);
            RelativeLayout otherLoginLayout = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.user_layout_other_login, null);
            // -2 is WRAP_CONTENT, and rules 14 and 12 are CENTER_HORIZONTAL and
            // ALIGN_PARENT_BOTTOM. The row is centered 84dp above the bottom edge.
            RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(-2, -2);
            otherLoginParams.setMargins(0, 0, 0, DisplayUtil.dip2px(activity, 84));
            otherLoginParams.addRule(14);
            otherLoginParams.addRule(12);
            otherLoginLayout.setLayoutParams(otherLoginParams);
            // Each of the three buttons gets its own OtherLoginClickListener wrapping the same
            // oneLoginUtils.
            otherLoginLayout.findViewById(R.id.weixin).setOnClickListener(new OtherLoginClickListener(oneLoginUtils));
            otherLoginLayout.findViewById(R.id.qq).setOnClickListener(new OtherLoginClickListener(oneLoginUtils));
            otherLoginLayout.findViewById(R.id.baidu).setOnClickListener(new OtherLoginClickListener(oneLoginUtils));
            // The row is registered under the key other_login with root view id 0.
            OneLoginHelper.with()
                    .addOneLoginRegisterViewConfig("other_login",
                    new AuthRegisterViewConfig.Builder().setView(otherLoginLayout).setRootViewId(0).build());
            RelativeLayout otherTitleLayout = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.user_layout_other_title, null);
            RelativeLayout.LayoutParams otherTitleParams = new RelativeLayout.LayoutParams(-2, -2);
            // The title gets the same marginLeft inset as the slogan and number, 68dp from the
            // top.
            otherTitleParams.setMargins(DisplayUtil.dip2px(activity, oneLoginUtils.marginLeft),
                    DisplayUtil.dip2px(activity, 68), 0, 0);
            otherTitleLayout.setLayoutParams(otherTitleParams);
            OneLoginHelper.with()
                    .addOneLoginRegisterViewConfig("other_title",
                    new AuthRegisterViewConfig.Builder().setView(otherTitleLayout).setRootViewId(0).build());
            Log.d("OneLogin", "oneLoginRequestToken");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK counts as failure without reading the intent. With
        // RESULT_OK, a missing loginSuccess extra also gives false.
        if (requestCode == 947) {
            boolean loginSuccess = false;
            if (resultCode == Activity.RESULT_OK) {
                loginSuccess = intent.getBooleanExtra("loginSuccess", false);
            }
            mHostActivity.loginComplete(loginSuccess);
        }
    }

}
