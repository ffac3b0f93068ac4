/*
 * Gives one process-wide access point to account data through a lazily built singleton that holds
 * a session store, a user database source and an account API. Its methods build request parameters
 * and return RxJava Observables for login, authorization, SMS, registration, password reset,
 * captcha image and statistics calls. Most calls go through static NetworkManager builders that
 * post key/value forms to relative paths, and a few delegate straight to static AccountApi
 * methods. isJumpOneLogin is the one local decision: it reads preferences, SIM state and the
 * stored user list to choose whether one-click login should be offered.
 */
package com.brivitor.sdk.basic.data;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.brivitor.sdk.base.utils.SimInfoUtil;
import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.bean.SendSMSRequestBean;
import com.brivitor.sdk.basic.data.db.UserInfoDataSource;
import com.brivitor.sdk.basic.data.db.UserInfoDbFetcher;
import com.brivitor.sdk.basic.data.http.AccountApi;
import com.brivitor.sdk.basic.data.sp.LoginSession;
import com.brivitor.sdk.basic.data.sp.LoginSessionStore;
import com.brivitor.sdk.basic.global.HttpConfig;
import com.brivitor.sdk.basic.global.BriviTorURL;
import com.brivitor.sdk.basic.helper.UMeng_Util;
import com.brivitor.sdk.libcommon.aesc.Md5Util;
import com.brivitor.sdk.libcommon.aesc.TripleDesUtil;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.libcommon.sys.PhoneMessageUtil;
import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.libnetwork.request.PostKeyValueRequest;
import com.brivitor.sdk.libnetwork.response.HttpResult;
import com.brivitor.sdk.user.bean.CheckLoginRequestBean;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class DataManager {

    private AccountApi httpService;
    /**
     * Public as well as returned by getSpFetcher; both give the instance set in the constructor.
     */
    public LoginSession spFetcher;
    public UserInfoDataSource dbFetcher;
    /**
     * volatile so the double-checked locking in instance() never hands another thread a partly
     * built object.
     */
    private static volatile DataManager sharedInstance;

    private DataManager() {
        httpService = new AccountApi();
        spFetcher = LoginSessionStore.getInstance();
        dbFetcher = new UserInfoDbFetcher();
    }

    /**
     * Checks once without the lock for the common case, then again under the class lock, so two
     * threads racing on the first call still create only one DataManager.
     */
    public static DataManager instance() {
        if (sharedInstance == null) {
            synchronized (DataManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new DataManager();
                }
            }
        }
        return sharedInstance;
    }

    public final LoginSession getSpFetcher() {
        return spFetcher;
    }

    public final UserInfoDataSource dbFetcher() {
        return dbFetcher;
    }


    /**
     * 判断是否要一键登录：
     * 一键登录开关已打开、非红手指设备、有SIM卡、流量数据已打开，
     * 且上次为一键登录，或登录方式为0且没有常规登录用户
     */
    public final boolean isJumpOneLogin(Context context) {
        // First gate: the stored switch must be exactly 1; a missing key reads as 0 and turns the
        // feature off.
        int oneLoginSwitch = (int) SPUtils.get(context, "one_login_switch", 0);
        if (oneLoginSwitch != 1) {
            Rlog.d("OneLogin", "一键登录开关已关闭");
            return false;
        }
        // Second gate: returns false whenever the build-time IS_RED_FINGER_DEVICE flag is set.
        boolean isBriviTorDeviceId = AppBuildConfig.IS_RED_FINGER_DEVICE;
        if (isBriviTorDeviceId) {
            Rlog.d("OneLogin", "该设备不支持一键登录");
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty operator code is taken to mean no SIM is present, so the check stops here.
        String iSpCode = tm.getSimOperator();
        if (TextUtils.isEmpty(iSpCode)) {
            Rlog.d("OneLogin", "没有SIM卡");
            return false;
        }
        if (!SimInfoUtil.isMobileDataEnabled(context)) {
            Rlog.d("OneLogin", "流量数据没有打开");
            return false;
        }
        // The stored login type decides the rest: "3" returns true at once without touching the
        // database; any other value leads to reading the user list.
        String loginType = (String) SPUtils.get(context, "login_type", "0");
        if (TextUtils.equals(loginType, "3")) {
            return true;
        }
        Log.d("OneLogin", "loginType" + loginType);
        List<?> userInfos = dbFetcher.queryUsers(context);
        Rlog.d("OneLogin", "常规登录用户数为" + userInfos.size());
        // Example: login_type "0" with 0 stored users gives true; "0" with 2 users, or any value
        // other than "0" or "3", gives false.
        if (TextUtils.equals(loginType, "0") && userInfos.size() == 0) {
            return true;
        }

        return false;
    }

    public final Observable<HttpResult<String>> checkUpdateAccountSync(String account) {
        return AccountApi.checkUpdateAccountSync(account);
    }


    /**
     * 发送验证码
     */
    public final Observable<HttpResult<String>> authCode(String mobile, boolean isVoice) {
        return AccountApi.authCode(mobile, isVoice);
    }


    /**
     * Builds the form for /hsz/oauth/post/checkLogin and picks one of three sends: a signed,
     * encrypted third-party request when thirdType is not 0, a plain request on the default client
     * when isThirdCheck is set, and otherwise a plain request on a client with 1300 ms timeouts.
     * Optional fields are added only when non-empty, and the ArrayMap keeps one value per key, so
     * a later put replaces an earlier one.
     */
    public final Observable<HttpResult<String>> checkLogin(CheckLoginRequestBean requestBean, boolean isThirdCheck) {
        String value;
        Map<String, String> params = new ArrayMap<>();
        params.put("signPwd", requestBean.getSignPwd());
        params.put("userName", requestBean.getUserName());
        params.put("sign", requestBean.getSignPwd());
        params.put("authCode", requestBean.getAuthCode());
        params.put("verifyCodeStyle", requestBean.getVerifyCodeStyle() + "");
        // Style 3 sends the challenge, seccode and validate triple; any other style sends
        // validCode, and only when it is non-empty.
        if (requestBean.getVerifyCodeStyle() == 3) {
            params.put("challenge", requestBean.getChallenge());
            params.put("seccode", requestBean.getSeccode());
            params.put("validate", requestBean.getValidate());
        } else {
            if (!TextUtils.isEmpty(requestBean.getValidCode())) {
                params.put("validCode", requestBean.getValidCode());
            }
        }
        String model = Build.MODEL;
        String brand = Build.BRAND;
        // Brand and model joined by one space, e.g. brand "Acme" and model "X1" give "Acme X1".
        params.put("machineName", String.format("%s %s", brand, model));
        if (!TextUtils.isEmpty(requestBean.getSmsCode())) {
            params.put("smsCode", requestBean.getSmsCode());
        }
        params.put("padUnique", requestBean.getPadUnique());
        params.put("mobileModel", requestBean.getMobileModel());
        // checkLoginType is sent only when it equals "1", and opid and isAuto go with it only when
        // isAuto is non-empty.
        if (TextUtils.equals(requestBean.getCheckLoginType(), "1")) {
            params.put("checkLoginType", requestBean.getCheckLoginType());
            if (!TextUtils.isEmpty(requestBean.getIsAuto())) {
                params.put("opid", requestBean.getOpid());
                params.put("isAuto", requestBean.getIsAuto());
            }
        }
        if (!TextUtils.isEmpty(requestBean.getGeetestProcessId())) {
            params.put("geetestProcessId", requestBean.getGeetestProcessId());
        }
        if (!TextUtils.isEmpty(requestBean.getGeetestToken())) {
            params.put("geetestToken", requestBean.getGeetestToken());
        }
        if (!TextUtils.isEmpty(requestBean.getGeetestAuthcode())) {
            params.put("geetestAuthcode", requestBean.getGeetestAuthcode());
        }
        // Falls back to "_" when the IMEI read throws or returns empty; the catch swallows the
        // failure so the login request is still built.
        String imei = "_";
        try {
            value = PhoneMessageUtil.getPhoneImei(SingletonHolder.APPLICATION);
            if (!TextUtils.isEmpty(value)) {
                imei = value;
            }
        } catch (Exception ignored) {

        }

        params.put("imei", imei);
        // Each SIM slot's subscriber id falls back to "-" when empty, so both imsi keys are always
        // in the form.
        String imsi1 = "-";
        value = SimInfoUtil.getSim0SubscriberId(SingletonHolder.APPLICATION);
        if (!TextUtils.isEmpty(value)) {
            imsi1 = value;
        }
        params.put("imsi1", imsi1);
        String imsi2 = "-";
        value = SimInfoUtil.getSim1SubscriberId(SingletonHolder.APPLICATION);
        if (!TextUtils.isEmpty(value)) {
            imsi2 = value;
        }
        params.put("imsi2", imsi2);
        Rlog.d("DataManager_checkLogin", "imsi1=" + params.get("imsi1") + ", imsi2=" + params.get("imsi2"));

        params.put("clientType", "android");
        // Adds the credential fields for the given third-party type; 0 or any unlisted value adds
        // none here.
        switch (requestBean.getThirdType()) {
            case 1:
                params.put("weixinCode", requestBean.getWeixinCode());
                params.put("weiboUid", requestBean.getWeiboUid());
                break;
            case 3:
                params.put("weiboTocken", requestBean.getWeiboTocken());
                break;
            case 2:
                params.put("qqopenid", requestBean.getQqopenid());
                params.put("qqTocken", requestBean.getQqTocken());
                break;
            case 4:
                params.put("baiDuCode", requestBean.getBaiDuCode());
                break;
            default:
                break;
        }
        Rlog.d("bindTaste", "thirdType " + String.valueOf(requestBean.getThirdType()));
        // Compares the text form of thirdType with "0", so every non-zero type, including values
        // the switch above ignores, takes the signed path.
        if (!"0".equals(String.valueOf(requestBean.getThirdType()))) {
            params.put("thirdType", String.valueOf(requestBean.getThirdType()));
            params.put("mobileModel", requestBean.getMobileModel());
            params.put("opid", requestBean.getOpid());
            if (!TextUtils.isEmpty(requestBean.getIsAuto())) {
                params.put("isAuto", requestBean.getIsAuto());
            }
            String cuid = UMeng_Util.getCUID();
            String source = AppBuildConfig.CHANNEL_ID;
            String version = AppBuildConfig.VERSION_NAME;

            // Builds the JSON payload by string concatenation, so a null getter result appears as
            // the text null inside its quotes; the weiboTocken and mobileModel entries are always
            // empty strings here.
            String parm = "{\"padUnique\":\"" + cuid + "\","
                    + "\"weixinCode\":\"" + requestBean.getWeixinCode() + "\","
                    + "\"weiboUid\":\"" + requestBean.getWeiboUid() + "\","
                    + "\"weiboTocken\":\"\","
                    + "\"qqopenid\":\"" + requestBean.getQqopenid() + "\","
                    + "\"qqTocken\":\"" + requestBean.getQqTocken() + "\","
                    + "\"thirdType\":\"" + requestBean.getThirdType() + "\","
                    + "\"v\":\"" + version + "\","
                    + "\"client\":\"" + "android" + "\","
                    + "\"source\":\"" + source + "\","
                    + "\"imei\":\"" + HttpConfig.DEVICE + "\","
                    + "\"mac\":\"" + HttpConfig.MAC + "\","
                    + "\"os\":\"" + "android" + "\","
                    + "\"mobileModel\":\"\","
                    + "\"opid\":\"" + requestBean.getOpid() + "\","
                    + "\"isAuto\":\"" + requestBean.getIsAuto() + "\"}";

            // parm carries third-party codes and tokens, so only its length is logged
            Rlog.d("bindTaste", "parm length :" + parm.length());
            // The same timestamp string goes into get3DES and into the timestamp field; making a
            // second one would let the two differ.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String parmEncode = TripleDesUtil.get3DES(parm, Long.parseLong(timeStamp),
                    "YOUR_3DES_KEY");
            // The signature is the MD5 of the encrypted text with a fixed suffix appended,
            // computed after encryption so it covers the exact parm value that is sent.
            String sign = Md5Util.encode(parmEncode + "YOUR_SIGN_SALT");
            params.put("parm", parmEncode);
            params.put("s", sign);
            params.put("timestamp", timeStamp);
            // The returned instance is discarded; the call runs before every static NetworkManager
            // builder in this class.
            NetworkManager.getInstance();
            // Only this branch also puts thirdType in the query string.
            return NetworkManager
                    .postKeyValue()
                    .url("/hsz/oauth/post/checkLogin")
                    .query("thirdType", String.valueOf(requestBean.getThirdType()))
                    .paramMap(params)
                    .execute();
        } else if (isThirdCheck) {
            // Third-party check with thirdType 0: same endpoint and form, default client and
            // timeouts.
            NetworkManager.getInstance();
            return NetworkManager
                    .postKeyValue()
                    .url("/hsz/oauth/post/checkLogin")
                    .paramMap(params)
                    .execute();
        } else {
            NetworkManager.getInstance();
            // Builds a new client from the default one with connect, read and write timeouts of
            // 1300 ms each, so this plain login fails fast; newBuilder().build() leaves the client
            // it starts from unchanged.
            OkHttpClient clientTemp = NetworkManager.cloneDefaultClient()
                    .newBuilder()
                    .connectTimeout(1300, TimeUnit.MILLISECONDS)
                    .readTimeout(1300, TimeUnit.MILLISECONDS)
                    .writeTimeout(1300, TimeUnit.MILLISECONDS)
                    .build();
            NetworkManager.getInstance();
            PostKeyValueRequest.Builder requestBuilder = NetworkManager.postKeyValue();
            // Setting this field makes only this one request use the short-timeout client.
            requestBuilder.okHttpClient = clientTemp;
            return requestBuilder
                    .url("/hsz/oauth/post/checkLogin")
                    .paramMap(params)
                    .execute();
        }
    }

    /**
     * 授权
     *
     * @param thirdClientId 第三方id
     * @param loginType     登录方式
     * @param userId        用户ID
     * @param accessToken   accessToken
     * @param sessionId     sessionId
     * @param responseType  响应类型
     */
    public final Observable<HttpResult<String>> accessTokenAuthorization(String thirdClientId, int loginType, String responseType, String userId, String accessToken, String sessionId, String syncToken) {
        // Every argument is put as given, with loginType converted to its decimal text; null
        // arguments go into the map unchanged.
        HashMap<String, String> map = new HashMap<>();
        map.put("thirdClientId", thirdClientId);
        map.put("loginType", String.valueOf(loginType));
        map.put("responseType", responseType);
        map.put("userId", userId);
        map.put("accessToken", accessToken);
        map.put("sessionId", sessionId);
        map.put("syncToken",syncToken);

        NetworkManager.getInstance();
        return NetworkManager
                .postKeyValue()
                .url("/hsz/platform/post/authorize")
                .paramMap(map)
                .execute();
    }

    /**
     * 刷新token
     */
    public final Observable<HttpResult<String>> refreshToken(String searchToken) {
        return AccountApi.refreshToken(searchToken);
    }

    /**
     * 获取一键登录配置
     */
    public final Observable<HttpResult<String>> getOneLoginConfig() {
        return AccountApi.getOneLoginConfig();
    }

    /**
     * 发送短信
     */
    public final Observable<HttpResult<String>> sendSMS(SendSMSRequestBean sendSMSRequestBean) {
        Map<String, String> params = new HashMap<>();
        String smsBusinessCode = sendSMSRequestBean.getSmsBusinessCode();
        // Switching on a null smsBusinessCode throws NullPointerException; an unlisted code leaves
        // params empty, and the empty form is still posted.
        switch (smsBusinessCode) {
            case "RISK_LOGIN":
                params.put("mobilePhone", sendSMSRequestBean.getMobilePhone());
                // RISK_LOGIN adds the verify style and code only when a style is set; REGISTER has
                // the same condition but also adds challenge, validate and secCode.
                if (!TextUtils.isEmpty(sendSMSRequestBean.getVerifyCodeStyle())) {
                    params.put("verifyCodeStyle", sendSMSRequestBean.getVerifyCodeStyle());
                    params.put("verificationCode", sendSMSRequestBean.getVerificationCode());
                }
                params.put("smsBusinessCode", "RISK_LOGIN");
                break;
            case "REGISTER":
                params.put("mobilePhone", sendSMSRequestBean.getMobilePhone());
                if (!TextUtils.isEmpty(sendSMSRequestBean.getVerifyCodeStyle())) {
                    params.put("verifyCodeStyle", sendSMSRequestBean.getVerifyCodeStyle());
                    params.put("verificationCode", sendSMSRequestBean.getVerificationCode());
                    params.put("challenge", sendSMSRequestBean.getChallenge());
                    params.put("validate", sendSMSRequestBean.getValidate());
                    params.put("secCode", sendSMSRequestBean.getSecCode());
                }
                params.put("smsBusinessCode", "REGISTER");
                break;
            // UNBIND_EMAIL identifies the account by userId and sessionId instead of a phone
            // number, and always sends every captcha field.
            case "UNBIND_EMAIL":
                params.put("userId", String.valueOf(sendSMSRequestBean.getUserId()));
                params.put("sessionId", sendSMSRequestBean.getSessionId());
                params.put("challenge", sendSMSRequestBean.getChallenge());
                params.put("validate", sendSMSRequestBean.getValidate());
                params.put("secCode", sendSMSRequestBean.getSecCode());
                params.put("verifyCodeStyle", sendSMSRequestBean.getVerifyCodeStyle());
                params.put("verificationCode", sendSMSRequestBean.getVerificationCode());
                params.put("smsBusinessCode", "UNBIND_EMAIL");
                break;
            // BACK_PASSWORD and BIND_PHONE send the same fields unconditionally and differ only in
            // the business code.
            case "BACK_PASSWORD":
                params.put("mobilePhone", sendSMSRequestBean.getMobilePhone());
                params.put("verifyCodeStyle", sendSMSRequestBean.getVerifyCodeStyle());
                params.put("verificationCode", sendSMSRequestBean.getVerificationCode());
                params.put("challenge", sendSMSRequestBean.getChallenge());
                params.put("validate", sendSMSRequestBean.getValidate());
                params.put("secCode", sendSMSRequestBean.getSecCode());
                params.put("smsBusinessCode", "BACK_PASSWORD");
                break;
            case "BIND_PHONE":
                params.put("mobilePhone", sendSMSRequestBean.getMobilePhone());
                params.put("verifyCodeStyle", sendSMSRequestBean.getVerifyCodeStyle());
                params.put("verificationCode", sendSMSRequestBean.getVerificationCode());
                params.put("challenge", sendSMSRequestBean.getChallenge());
                params.put("validate", sendSMSRequestBean.getValidate());
                params.put("secCode", sendSMSRequestBean.getSecCode());
                params.put("smsBusinessCode", "BIND_PHONE");
                break;
        }
        NetworkManager.getInstance();
        return NetworkManager
                .postKeyValue()
                .url("/hsz/sms/post/send")
                .paramMap(params)
                .execute();
    }

    /**
     * 检测账号同步状态
     */
    public final Observable<HttpResult<String>> checkAccountSyncStatus(String sessionId, String padCode) {
        NetworkManager.getInstance();
        return NetworkManager
                .postKeyValue()
                .url("/hsz/oauth/post/checkAccountSyncStatus")
                .param("sessionId", sessionId)
                .param("padCode", padCode)
                .execute();
    }

    /**
     * 获取AccessToken
     */
    public final Observable<HttpResult<String>> getAccessToken(String secret, String code) {
        NetworkManager.getInstance();
        return NetworkManager
                .postKeyValue()
                .url("/hsz/platform/post/token")
                .param("clientSecret", secret)
                .param("code", code)
                .execute();
    }

    /**
     * 获取用户信息
     *
     * @param accessToken          accessToken
     */
    public final Observable<HttpResult<String>> getUserInfo(String accessToken) {
        NetworkManager.getInstance();
        return NetworkManager
                .postKeyValue()
                .url("/hsz/platform/post/getUserInfo")
                .param("accessToken", accessToken)
                .execute();
    }

    /**
     * 注册
     *
     * @param mobile          手机号
     * @param mobileCode      验证码
     * @param pwd             密码
     */
    public final Observable<HttpResult<String>> register(String mobile, String mobileCode, String pwd, String verificationType, String imei) {
        // mobile, mobileCode, imei and verificationType go in the query string, while pwd goes in
        // the form body.
        NetworkManager.getInstance();
        return NetworkManager
                .postKeyValue()
                .url("/hsz/oauth/post/signUp")
                .query("mobile", mobile)
                .query("mobileCode", mobileCode)
                .param("pwd", pwd)
                .query("imei", imei)
                .query("verificationType",verificationType)
                .execute();
    }

    /**
     * 重置密码
     *
     * @param mobile          手机号
     * @param mobileCode      验证码
     * @param pwd             密码
     * @param pwdRepeat       重复密码
     */
    public final Observable<HttpResult<String>> resetPassword(String mobile, String mobileCode, String pwd, String pwdRepeat) {
        // Unlike register, every field here goes in the form body, to a path outside /hsz.
        NetworkManager.getInstance();
        return NetworkManager
                .postKeyValue()
                .url("/fingerlogin/user/resetPasswordRs.html")
                .param("mobile", mobile)
                .param("mobileCode", mobileCode)
                .param("pwd", pwd)
                .param("pwdRepeat", pwdRepeat)
                .execute();
    }

    public final Observable<HttpResult<String>> verifyCodeStyle() {
        NetworkManager.getInstance();
        return NetworkManager
                .get()
                .url("/hsz/oauth/get/verifyCodeStyle")
                .execute();
    }

    /**
     * Returns the raw ResponseBody rather than an HttpResult, so the caller reads the image bytes
     * itself; codeType is sent as decimal text in the type query.
     */
    public final Observable<ResponseBody> dialogLoadImage(int codeType) {
        NetworkManager.getInstance();
        return NetworkManager
                .getResponseBody()
                .query("type", String.valueOf(codeType))
                .url("/hsz/resource/get/imageCode")
                .execute();
    }


    public final  Observable<HttpResult<String>> gatherCollect(String fact, String body){
        Rlog.d("url",BriviTorURL.URL_STATISTICS_HOST + "//bd-collector/deme/collect.html");
        NetworkManager.getInstance();
        // Overrides the base URL with the statistics host plus "/", so unlike the other calls here
        // this one does not use the default base.
        return NetworkManager.postKeyValue()
                .baseUrl(BriviTorURL.URL_STATISTICS_HOST+"/")
                .url("/bd-collector/deme/collect.html")
                .param("fact",fact)
                .param("body",body)
                .execute();
    }
}
