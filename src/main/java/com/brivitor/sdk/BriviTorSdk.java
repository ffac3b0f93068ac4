/*
 * Serves as the account SDK's single entry point. The static init must run first: it stores the
 * Application in SingletonHolder and fills AppBuildConfig with the server address, ids and
 * version, switches logging by isTest, and sets up HTTP. The instance methods hold no state of
 * their own. They hand off to helpers and stores: LoginSessionStore for session state, shared
 * preferences through SingletonHolder.APPLICATION for the saved user, token and device flag, and
 * helper classes for token refresh, auto login and device checks.
 */
package com.brivitor.sdk;

import android.app.Activity;
import android.app.Application;

import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.http.OkHttpInitializer;
import com.brivitor.sdk.basic.data.sp.LoginSessionStore;
import com.brivitor.sdk.basic.data.sp.SPKeys;
import com.brivitor.sdk.basic.data.sp.SpStore;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.UserInfoBean;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.global.UserGlobalDataHolder;
import com.brivitor.sdk.user.helper.AccessTokenRefreshHelper;
import com.brivitor.sdk.user.helper.AutoLoginManager;
import com.brivitor.sdk.user.helper.CheckUpdateDeviceHelper;
import com.brivitor.sdk.user.helper.GetOneLoginConfigHelper;

/**
 * 账号 SDK 对外入口
 */
public final class BriviTorSdk {

    /**
     * Created when the class loads; it has no fields, so every call acts on static state held
     * elsewhere.
     */
    private static final BriviTorSdk INSTANCE = new BriviTorSdk();

    private BriviTorSdk() {
    }

    public static BriviTorSdk getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化。账号服务、统计和上报地址取自宿主应用的字符串资源 server_url。
     *
     * @param isTest      测试包（打开日志）
     * @param isBriviTor  是否云手机设备
     * @param reserved    未使用
     * @param appId       宿主包名
     * @param channel     渠道
     * @param versionCode 宿主版本号
     * @param versionName 宿主版本名
     */
    public static void init(Application app, boolean isTest, boolean isBriviTor, int reserved,
                            String appId, String channel, int versionCode, String versionName) {
        // Set first, because the preference reads below depend on it; getUserInfo and
        // getAccessToken return null until this runs.
        SingletonHolder.APPLICATION = app;
        // The resource is looked up by name at run time, so the host app must define a string
        // named server_url. Without it, getIdentifier returns 0 and getString throws
        // Resources.NotFoundException.
        String serverUrl = app.getString(app.getResources()
                .getIdentifier("server_url", "string", app.getPackageName()));
        // The one address serves as the account, statistics and report host alike.
        AppBuildConfig.HOST_ADDRESS = serverUrl;
        AppBuildConfig.STATISTICS_HOST = serverUrl;
        AppBuildConfig.REPORT_HOST = serverUrl;
        AppBuildConfig.APPLICATION_ID = appId;
        AppBuildConfig.CHANNEL_ID = channel;
        AppBuildConfig.VERSION_CODE = versionCode;
        AppBuildConfig.VERSION_NAME = versionName;
        AppBuildConfig.IS_RED_FINGER_DEVICE = isBriviTor;
        // isTest both switches logging and is passed to the HTTP setup.
        Rlog.setLogSwitch(isTest);
        OkHttpInitializer.init(app, isTest);
        UserGlobalDataHolder.instance().initWxApi();
    }

    /**
     * 打开登录页，结果经 callback 返回
     */
    public void login(Activity activity, LoginBriviTorCallback callback) {
        // A null activity returns without storing the callback, so that callback is never called.
        if (activity == null) {
            return;
        }
        // The callback is stored globally before the screen starts, because the login screen
        // reports its result through the global holder.
        UserGlobalDataHolder.instance().setCallback(callback);
        activity.startActivity(LoginActivity.getStartIntent(activity));
    }

    /**
     * @return true -- 未登录
     */
    public boolean isUserNotLogin() {
        return LoginSessionStore.getInstance().isUserNotLogin();
    }

    /**
     * 本设备是否需要登录；云手机账号同步后由 checkUpdateAccountSyn 写入，默认需要
     */
    public boolean thisDeviceNeedLogin() {
        // Returns true until something has written the key. The stored value is cast to Boolean,
        // and APPLICATION is used without a null check, so init must have run first.
        return (Boolean) SpStore.get(SingletonHolder.APPLICATION, SPKeys.DEVICE_TORNADO_NEED_LOGIN, true);
    }

    public UserInfoBean getUserInfo() {
        if (SingletonHolder.APPLICATION == null) {
            return null;
        }
        // The stored bean comes back as an Object, so it is cast to UserInfoBean.
        return (UserInfoBean) SPUtils.getBeanFromPrefences(SingletonHolder.APPLICATION, SPKeys.AUTH_USER_INFO_TAG);
    }

    public AccessTokenBean getAccessToken() {
        if (SingletonHolder.APPLICATION == null) {
            return null;
        }
        return (AccessTokenBean) SPUtils.getBeanFromPrefences(SingletonHolder.APPLICATION, SPKeys.AUTHORIZATION_ACCESS_TOKEN_TAG);
    }

    /**
     * 用 refresh token 刷新 access token
     */
    public void refreshToken(TokenRefreshCallback callback) {
        AccessTokenRefreshHelper.refreshToken(callback);
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        LoginSessionStore.getInstance().logout();
    }

    /**
     * 用保存的 access token 取用户信息确认登录状态，token 失效时先刷新；都失败时退出登录
     */
    public void autoLogin(Activity activity, LoginBriviTorCallback callback) {
        AutoLoginManager.autoLogin(activity, callback);
    }

    /**
     * 云手机：检查账号同步状态
     */
    public void checkUpdateAccountSyn(String deviceId) {
        CheckUpdateDeviceHelper.startCheckUpdate(deviceId);
    }

    /**
     * 拉取一键登录开关
     */
    public void getOneLoginConfig() {
        GetOneLoginConfigHelper.getOneLoginSwitch();
    }
}
