/*
 * Hosts the one-tap login flow. The constructor builds four presenters and hands them to the base
 * activity through getLifeCyclePresenters. When the one-login presenter carries a OneLoginUtils,
 * onCreate asks the OneLogin SDK for a token with a themed authorization page and adds two extra
 * views to it. The QQ, WeChat, check-login and authorization entry points work through the
 * matching presenter, reading its host activity and fields directly. Each failure or exit path
 * ends in loginComplete, and a uuid is ensured before the presenters are created.
 */
package com.brivitor.sdk.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseLifeCycleActivity;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseMvpActivity2;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.http.OkHttpInitializer;
import com.brivitor.sdk.basic.data.sp.SpStore;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.sys.ApkUtil;
import com.brivitor.sdk.libcommon.sys.DisplayUtil;
import com.brivitor.sdk.libcommon.sys.InputMethodUtil;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.biz.one_login.OneLoginPresenter;
import com.brivitor.sdk.user.biz.one_login.a.OneLoginLoadingPresenter;
import com.brivitor.sdk.user.biz.one_login.a.LoginAuthCallback;
import com.brivitor.sdk.user.biz.one_login.b.CheckLoginModel;
import com.brivitor.sdk.user.biz.one_login.b.CheckLoginPresenter2;
import com.brivitor.sdk.user.biz.one_login.login_third_party_account.LoginThirdPartyPresenter;
import com.brivitor.sdk.user.biz.one_login.login_third_party_account.qq.QqLoginListener;
import com.brivitor.sdk.user.biz.one_login.util.OneLoginUtils;
import com.brivitor.sdk.user.biz.one_login.util.OtherLoginClickListener;
import com.brivitor.sdk.user.global.UserGlobalDataHolder;
import com.brivitor.sdk.user.helper.AuthorizationHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class OneLoginLoadingActivity extends BaseMvpActivity2 {

    /**
     * The presenters are created in the constructor, before any lifecycle callback, so they
     * already exist when the base class asks for them; the login methods below read their public
     * fields directly.
     */
    private OneLoginPresenter oneLoginPresenter;
    private CheckLoginPresenter2 checkLoginPresenter;
    private LoginThirdPartyPresenter thirdPartyLoginPresenter;
    private OneLoginLoadingPresenter authorizationPresenter;
    public static final int REQUEST_CODE_SET_PWD = 947;

    public OneLoginLoadingActivity() {
        oneLoginPresenter = new OneLoginPresenter();
        checkLoginPresenter = new CheckLoginPresenter2();
        thirdPartyLoginPresenter = new LoginThirdPartyPresenter();
        authorizationPresenter = new OneLoginLoadingPresenter();
    }

    /**
     * The intent carries no extras. Only a caller that starts this screen for a result will see
     * the loginSuccess extra that loginComplete may set.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, OneLoginLoadingActivity.class);
    }

    @Override
    public final List<? extends BaseActBizPresenter> getLifeCyclePresenters() {
        // The list holds the same four instances built in the constructor, so the presenters the
        // base class drives are the ones onCreate and the login methods read.
        return Arrays.asList(
                oneLoginPresenter,
                checkLoginPresenter,
                thirdPartyLoginPresenter,
                authorizationPresenter
        );
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.user_activity_one_login_loading;
    }

    @Override
    public final void onBeforePresentersCreate(Bundle savedInstanceState) {
        // The slide transition is applied and the uuid is ensured here, before any presenter
        // exists, so presenter setup already sees a stored uuid.
        overridePendingTransition(R.anim.basic_transition_right_in, R.anim.basic_transition_right_out);

        checkAndSetUuid();
    }

    //往http请求携带上uuid
    public void checkAndSetUuid() {
        // The empty default means a first run, or a cleared store, sees an empty string and
        // generates a new random uuid.
        String uuid = (String) SpStore.get(SingletonHolder.APPLICATION, "uuid_code", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = java.util.UUID.randomUUID().toString();
            SpStore.put(SingletonHolder.APPLICATION, "uuid_code", uuid);
            // The POST and GET query params are registered only on this generation path; an
            // already stored uuid is not registered by this method.
            OkHttpInitializer.addPostQueryParam2("uuid", uuid);
            OkHttpInitializer.addGetQueryParam2("uuid", uuid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super receives null instead of savedInstanceState, so the base class sets up the screen
        // as on a fresh start even after recreation.
        super.onCreate(null);

        // Without a OneLoginUtils on the presenter, everything below is skipped and only the
        // content layout is shown.
        if (oneLoginPresenter.oneLoginUtils != null) {
            OneLoginUtils oneLoginUtils = oneLoginPresenter.oneLoginUtils;
            BaseLifeCycleActivity hostActivity = oneLoginPresenter.mHostActivity;
            // clickLogin is reset so the new page starts with no click recorded. marginLeft (30)
            // becomes the shared left edge for the slogan, the number and the title.
            oneLoginUtils.clickLogin = false;
            OneLoginHelper helper = OneLoginHelper.with();
            oneLoginUtils.marginLeft = 30;
            // 测量"切换账号"文字宽度，使其靠右对齐
            Paint paint = new Paint();
            paint.setTextSize(DisplayUtil.dip2px(hostActivity, 14));
            // The width is measured in pixels at 14dp and then converted back to dp to match the
            // theme's units. With a width of 56dp the offset is 360 - 56 - 30 = 274.
            int switchWidth = DisplayUtil.px2dip(hostActivity, (int) paint.measureText("切换账号"));
            int switchOffsetX = 360 - switchWidth - oneLoginUtils.marginLeft;
            // The built theme configures the SDK's authorization page, and oneLoginListener
            // receives the token result. The login button uses the SDK's dot loading drawable only
            // when useCustomLoading is false; otherwise it gets an empty name.
            helper.requestToken(new OneLoginThemeConfig.Builder().setStatusBar(-1, -1, true)
                    .setLogoImgView("", 0, 0, true, 0, 0, 0)
                    .setSloganView(-3749423, 14, 159, 0, oneLoginUtils.marginLeft)
                    .setNumberView(-11908534, 20, 193, 0, oneLoginUtils.marginLeft)
                    .setSwitchView("切换账号", -11908534, 14, false, 197, 0, switchOffsetX)
                    .setSwitchViewLayout("", switchWidth, 25)
                    .setLogBtnLoadingView(!oneLoginUtils.useCustomLoading ? "umcsdk_load_dot_white" : "", 20, 20, 12)
                    .setAuthNavReturnImgView("basic_icon_close", 16, 16, false, 18)
                    .setLogBtnLayout("basic_common_red_button_bg", "basic_bg_fillet_brown", 300, 48, 255, 0, 0)
                    .setLogBtnTextView("一键登录", -1, 16).setPrivacyLayout(300, 325, 0, 0, true)
                    .setPrivacyClauseView(-4604989, -430737, 12).setPrivacyTextGravity(3)
                    .setPrivacyCheckBox("basic_icon_radio_unselected", "basic_icon_radio_selected", false, 14, 14)
                    .setPrivacyClauseTextStrings("请阅读并同意",
                            "《示例用户协议》",
                            "https://www.terms.example/termofservice/professionaldeal.htm", "", "和",
                            "《隐私政策》", "https://www.terms.example/termofservice/professionalysxy.htm",
                            "", " ", "", "", "").build(), oneLoginUtils.oneLoginListener);

            // 底部的第三方登录入口
            RelativeLayout otherLoginLayout = (RelativeLayout) LayoutInflater.from(hostActivity)
                    .inflate(R.layout.user_layout_other_login, null);
            // -2 is WRAP_CONTENT. Rules 14 and 12 are CENTER_HORIZONTAL and ALIGN_PARENT_BOTTOM,
            // so the row is centred and sits 84dp above the bottom edge.
            RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(-2, -2);
            otherLoginParams.setMargins(0, 0, 0, DisplayUtil.dip2px(hostActivity, 84));
            otherLoginParams.addRule(14);
            otherLoginParams.addRule(12);
            otherLoginLayout.setLayoutParams(otherLoginParams);
            // The three buttons each get their own listener instance, but all of them share the
            // same OneLoginUtils.
            otherLoginLayout.findViewById(R.id.weixin).setOnClickListener(new OtherLoginClickListener(oneLoginUtils));
            otherLoginLayout.findViewById(R.id.qq).setOnClickListener(new OtherLoginClickListener(oneLoginUtils));
            otherLoginLayout.findViewById(R.id.baidu).setOnClickListener(new OtherLoginClickListener(oneLoginUtils));
            // The view is registered under the key other_login with root id 0, so it is laid out
            // on the SDK's authorization page rather than inflated into this activity's layout.
            OneLoginHelper.with()
                    .addOneLoginRegisterViewConfig("other_login",
                            new AuthRegisterViewConfig.Builder().setView(otherLoginLayout).setRootViewId(0).build());

            // 顶部标题
            RelativeLayout otherTitleLayout = (RelativeLayout) LayoutInflater.from(hostActivity)
                    .inflate(R.layout.user_layout_other_title, null);
            RelativeLayout.LayoutParams otherTitleParams = new RelativeLayout.LayoutParams(-2, -2);
            // The title uses the same marginLeft as the slogan and the number, converted to
            // pixels, and sits 68dp from the top.
            otherTitleParams.setMargins(DisplayUtil.dip2px(hostActivity, oneLoginUtils.marginLeft),
                    DisplayUtil.dip2px(hostActivity, 68), 0, 0);
            otherTitleLayout.setLayoutParams(otherTitleParams);
            OneLoginHelper.with()
                    .addOneLoginRegisterViewConfig("other_title",
                            new AuthRegisterViewConfig.Builder().setView(otherTitleLayout).setRootViewId(0).build());
            Log.d("OneLogin", "oneLoginRequestToken");
        }

    }


    @Override
    public void onBackPressed() {
        // The keyboard is hidden first. The back press is passed on only while the activity is not
        // already finishing, so a press during finish does nothing more.
        InputMethodUtil.hideActivitySoftInput(OneLoginLoadingActivity.this);
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    //登录完成
    public void loginComplete(boolean needNotify) {
        // When needNotify is true, the result is RESULT_OK (-1) with loginSuccess=true. When it is
        // false, the page finishes without setting any result here.
        if (needNotify) {
            Intent intent = new Intent();
            intent.putExtra("loginSuccess", true);
            setResult(-1, intent);
        }
        finish();
    }

    public void checkLogin(CheckLoginRequestBean checkLoginRequestBean) {
        // A null request ends the page without a success result. Otherwise the presenter's model
        // is cast to CheckLoginModel, which runs the check.
        if (checkLoginRequestBean == null) {
            ((OneLoginLoadingActivity) checkLoginPresenter.mHostActivity).loginComplete(false);
            return;
        }
        ((CheckLoginModel) checkLoginPresenter.mModel).checkLogin(checkLoginRequestBean);
    }

    public void qqLogin() {
        // The body runs only while the host is alive, the Tencent handle exists and no third-party
        // login is already marked as clicked. If none of these pass, the call does nothing.
        if (LifeCycleChecker.isActivitySurvival(thirdPartyLoginPresenter.mHostActivity)
                && thirdPartyLoginPresenter.mTencent != null && !thirdPartyLoginPresenter.isThirdLoginClicked) {
            StatReporter.reportStat("click_qq", null);
            if (ApkUtil.isApkInstalled(thirdPartyLoginPresenter.mHostActivity, "com.tencent.mobileqq")) {
                // When the session is already valid, the method only reports the click and leaves
                // the page open. Otherwise the flag is set before login so repeated calls fall
                // through, and the listener is kept on the presenter.
                if (!thirdPartyLoginPresenter.mTencent.isSessionValid()) {
                    thirdPartyLoginPresenter.isThirdLoginClicked = true;
                    thirdPartyLoginPresenter.qqCallback = new QqLoginListener(
                            (OneLoginLoadingActivity) thirdPartyLoginPresenter.mHostActivity,
                            thirdPartyLoginPresenter.mTencent);
                    thirdPartyLoginPresenter.mTencent.login(thirdPartyLoginPresenter.mHostActivity, "get_user_info",
                            thirdPartyLoginPresenter.qqCallback);
                    return;
                }
            } else {
                // A missing QQ client ends the page without a success result.
                ToastHelper.show("未安装QQ");
                ((OneLoginLoadingActivity) thirdPartyLoginPresenter.mHostActivity).loginComplete(false);
            }
        }
    }

    public void wxLogin() {
        // The state and scope are fixed strings sent with the auth request, and the reply arrives
        // outside this method.
        if (ApkUtil.isApkInstalled(thirdPartyLoginPresenter.mHostActivity, "com.tencent.mm")) {
            SendAuth.Req req = new SendAuth.Req();
            req.state = "wx_login";
            req.scope = "snsapi_userinfo";
            try {
                // After a successful send, isEnteredWx is set so that onWindowFocusChanged can
                // close the page once focus returns. A SecurityException and any other exception
                // each show their own toast and end the page.
                UserGlobalDataHolder.InstanceHolder.getInstance().wxapi.sendReq(req);
                if (thirdPartyLoginPresenter.weixinCallback != null) {
                    thirdPartyLoginPresenter.weixinCallback.isEnteredWx = true;
                }
                return;
            } catch (SecurityException e) {
                ToastHelper.show("调起微信失败: -1");
                ((OneLoginLoadingActivity) thirdPartyLoginPresenter.mHostActivity).loginComplete(false);
                ConsoleLogger.printMessage(e.getMessage());
                return;
            } catch (Exception e) {
                ToastHelper.show("调起微信失败: -2");
                ConsoleLogger.printMessage(e.getMessage());
                ((OneLoginLoadingActivity) thirdPartyLoginPresenter.mHostActivity).loginComplete(false);
                return;
            }
        }
        // This point is reached only when the client is missing, because every branch inside the
        // installed case returns.
        ToastHelper.show("未安装微信客户端");
        ((OneLoginLoadingActivity) thirdPartyLoginPresenter.mHostActivity).loginComplete(false);
    }

    public void startAuthorization(LoginBean loginBean, int skipType) {
        // LoginAuthCallback receives the authorization presenter, the bean and skipType, so the
        // outcome is handled with the same context the request started with.
        AuthorizationHelper.startAuthorization(loginBean,
                new LoginAuthCallback(authorizationPresenter, loginBean, skipType));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // weixinCallback is dereferenced with no null check, so it must already be set on the
        // presenter before the first focus change arrives.
        Rlog.d("OneLogin", "onWindowFocusChanged focus:".concat(String.valueOf(hasFocus)));
        // isEnteredWx is never cleared here, so each focus gain after entering WeChat calls
        // loginComplete(false) again.
        Rlog.d("OneLogin", "onWindowFocusChanged isEnteredWx:"
                + thirdPartyLoginPresenter.weixinCallback.isEnteredWx);
        // 从微信返回后重新获得焦点，结束当前页面
        if (hasFocus && thirdPartyLoginPresenter.weixinCallback.isEnteredWx) {
            ((OneLoginLoadingActivity) thirdPartyLoginPresenter.mHostActivity).loginComplete(false);
        }
    }
}
