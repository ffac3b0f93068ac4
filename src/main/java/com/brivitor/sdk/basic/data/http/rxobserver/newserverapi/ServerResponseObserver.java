/*
 * Reads a server reply in either of two JSON layouts and routes it to typed callbacks.
 * handleResponse handles the newer layout, whose fields are "code", "msg" and "response". If it
 * throws, AbstractObserver retries with handleResultCode, which handles the older layout of
 * "resultCode" and "resultInfo". Each result code picks a callback, often only for certain
 * interface names stored in mInterfaceName; any other interface name falls back to
 * dispatchErrorCode. Success bodies become resultType through Gson and go to onSuccess. Special
 * beans go to onParsed. Parse failures are turned into onError calls and JSON error reports, and
 * most hooks are no-ops for subclasses to override.
 */
package com.brivitor.sdk.basic.data.http.rxobserver.newserverapi;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.bean.CheckLoginUpdateInfoBean;
import com.brivitor.sdk.basic.bean.MaintainBean;
import com.brivitor.sdk.basic.bean.VersionBean;
import com.brivitor.sdk.basic.data.http.helper.ErrorReporter;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.lang.reflect.Type;

/**
 * @param <T> Java bean define
 */
public abstract class ServerResponseObserver<T> extends AbstractObserver<T> {


    public ServerResponseObserver(String name, Class<T> resultT) {
        super(name, resultT);
        Rlog.d("json_analysis", "interfaceName :" + name);
    }

    public ServerResponseObserver(String name) {
        super(name);
    }

    @Override
    protected final void handleResponse(JSONObject jsonObject) throws Exception {
        // getInteger returns null when "code" is missing, and unboxing it throws
        // NullPointerException. That is what sends an old-layout body on to handleResultCode.
        int code = jsonObject.getInteger("code");
        JSONObject result = jsonObject.getJSONObject("response");
        String msg = jsonObject.getString("msg");

        switch (code) {
            case SUCCESS://	0	成功
                // The header hook runs before parsing, so it still fires even when the body then
                // fails to parse.
                onResponseHeader(jsonObject, true);

                parseAndDeliver(result);
                break;
            case ACCESS_TOKEN_OUT://	用户登录信息过期
                // For "authCode" the expired-token reply carries a MaintainBean. If parseBean
                // fails it returns null after reporting the error itself, so onParsed is skipped.
                if ("authCode".equals(mInterfaceName)) {
                    MaintainBean maintainBean = parseBean(result, MaintainBean.class);
                    if (maintainBean != null) {
                        // When the bean has no message of its own, the top-level "msg" is used
                        // instead.
                        if (TextUtils.isEmpty(maintainBean.getMsg())) {
                            maintainBean.setMsg(msg);
                        }
                        onParsed(maintainBean);
                    }
                } else {
                    // Every other interface gets only the message text through the maintenance
                    // hook, and no error is dispatched.
                    onMaintainMessage(msg);
                }
                break;
            case MAINTAIN://系统维护中
                if ("authCode".equals(mInterfaceName)) {
                    MaintainBean maintainBean = parseBean(result, MaintainBean.class);
                    if (maintainBean != null) {
                        if (TextUtils.isEmpty(maintainBean.getMsg())) {
                            maintainBean.setMsg(msg);
                        }
                        onParsed(maintainBean);
                    }
                } else {
                    onMaintainMessage(msg);
                }
                break;
            case IMAGE_CAPTCHA://图形验证码识别 要展示图形验证码
                // Only these two interfaces show a captcha; for any other, code 1102005 is shown
                // as an ordinary error.
                if ("checkLogin".equals(mInterfaceName)
                        || "activatePad".equals(mInterfaceName)) {
                    onCaptchaRequired(msg);
                } else {
                    dispatchErrorCode(code, msg);
                }
                break;
            case UP_CLIENT:
                if ("checkLogin".equals(mInterfaceName)) {
                    Type type = CheckLoginUpdateInfoBean.class;
                    // The update details for "checkLogin" reach the subclass through onParsed as a
                    // CheckLoginUpdateInfoBean.
                    parseTypedBean(result, type);
                } else {
                    dispatchErrorCode(code, msg);
                }
                break;
            case LOGIN_USERNAME_ERROR:
                if ("checkLogin".equals(mInterfaceName)) {
                    onLoginUsernameError(msg);
                } else {
                    dispatchErrorCode(code, msg);
                }
                break;
            // These two codes are dropped: neither onSuccess nor any error callback runs for them.
            case AD_VIDEO_RECEIVE_INTERVAL_TIME:
            case AD_VIDEO_RECEIVE_ABNORMAL_ACCOUNT:
                //不处理
                break;
            case ORDER_REFUND_ERROR_PAD_DIS://Pad 不能退款

                // The refund error is hidden only for "generateOrdRefund"; every other interface
                // shows it.
                if (!"generateOrdRefund".equals(mInterfaceName)) {
                    dispatchErrorCode(code, msg);
                }
                break;
            case ONE_LOGIN_MOBILE_NOT_REGISTER://手机号未注册
                // Applies to every interface and hands over the raw "response" object rather than
                // the message.
                onOneLoginNotRegistered(result);
                break;
            case LOGIN_OVERTIME_RESET_PASSWORD://需要修改密码
                if ("checkLogin".equals(mInterfaceName)) {
                    onLoginOvertimeResetPassword(msg);
                } else {
                    dispatchErrorCode(code, msg);
                }
                break;
            case USER_IMAGE_IDENT_ERROR://图形验证码识别错误
                if ("checkLogin".equals(mInterfaceName)) {
                    onImageIdentError(msg);
                } else {
                    dispatchErrorCode(code, msg);
                }
                break;
            case NEW_MACHINE_LOGIN_ERROR:
                if ("checkLogin".equals(mInterfaceName)) {
                    onNewMachineLoginError(msg);
                } else {
                    dispatchErrorCode(code, msg);
                }
                break;
            case SMS_VERIFY_CODE_LOGIN_ERROR://短信验证码不正确
                if ("checkLogin".equals(mInterfaceName)) {
                    onSmsVerifyCodeLoginError(msg);
                } else {
                    dispatchErrorCode(code, msg);
                }
                break;
            case VERFITY_CODE_IDENT_FAIL://验证码超时或失败
            case VERFITY_CODE_IDENT_TIME_OUT://验证码超时或失败
            case VERFITY_CODE_IDENT_ERROR://验证码识别失败
                // All three codes reach the same hook for every interface name.
                onVerifyCodeIdentError(msg);
                break;
            case PURCHASE_ERROR_EXPEND_TIME_UP:
                //                提示过期
                if (!"expendTimeUp".equals(mInterfaceName)) {
                    // This branch reads "resultInfo", the old-layout field, even though this
                    // method handles the new layout.
                    dispatchErrorCode(code, jsonObject.getString("resultInfo"));
                }
                break;
            default://显示错误提示

                dispatchErrorCode(code, msg);
                break;
        }
    }

    /**
     * Old-layout handler. It is called only after handleResponse has thrown, and if "resultCode"
     * is also missing, the NullPointerException from unboxing sends the exception on to onError.
     */
    @Override
    protected final void handleResultCode(JSONObject jsonObject) throws Exception {
        int resultCode = jsonObject.getInteger("resultCode");
        switch (resultCode) {
            case SUCCESS://	0	成功 把最外层的json作为参数
                onResponseHeader(jsonObject, false);
                // parseAndDeliver catches its own exceptions, so this catch only sees failures
                // from getJSONObject. Those are treated as a success with no body.
                try {
                    JSONObject jsonObj = jsonObject.getJSONObject("resultInfo");
                    parseAndDeliver(jsonObj);
                } catch (Exception e) {
                    onSuccess(null);
                }

                break;
            case OLD_ACCESS_TOKEN_OUT://用户登录信息过期
            case OLD_MAINTAIN://系统维护中
                // Unlike the new layout, the bean's message is not backfilled here. The
                // MaintainBean reaches onParsed through parseTypedBean.
                if ("authCode".equals(mInterfaceName)) {
                    Type type = MaintainBean.class;
                    parseTypedBean(jsonObject.getJSONObject("resultInfo"), type);
                } else {
                    onMaintainMessage(jsonObject.getString("resultInfo"));
                }
                break;
            case PURCHASE_ERROR_EXPEND_TIME_UP:
                if (!"expendTimeUp".equals(mInterfaceName)) {
                    // Calls onErrorCode directly, so an override of dispatchErrorCode never sees
                    // this case; the same holds for the direct onErrorCode calls below.
                    onErrorCode(jsonObject.getString("resultInfo"));
                }
                break;
            case OLD_IMAGE_CAPTCHA://图形验证码识别 要展示图形验证码
                // "checkLogin" and "sendLoginSMS" show a captcha, "getShareToken" goes through
                // dispatchErrorCode, and any other interface name goes straight to onErrorCode.
                if ("checkLogin".equals(mInterfaceName)) {
                    onCaptchaRequired(jsonObject.getString("resultInfo"));
                } else if ("getShareToken".equals(mInterfaceName)) {
                    dispatchErrorCode(resultCode, jsonObject.getString("resultInfo"));
                } else if ("sendLoginSMS".equals(mInterfaceName)) {
                    onCaptchaRequired(jsonObject.getString("resultInfo"));
                } else {
                    onErrorCode(jsonObject.getString("resultInfo"));
                }
                break;
            case OLD_UP_CLIENT:
//                强制更新
                if ("checkLogin".equals(mInterfaceName)) {
                    Type type = VersionBean.class;
                    parseTypedBean(jsonObject.getJSONObject("resultInfo"), type);
                } else if ("sendLoginSMS".equals(mInterfaceName)) {
                    onCaptchaRequired(jsonObject.getString("resultInfo"));
                } else {
                    onErrorCode(jsonObject.getString("resultInfo"));
                }

                break;
            default://显示错误提示
                dispatchErrorCode(resultCode, jsonObject.getString("resultInfo"));

                break;
        }
    }

    /**
     * Turns the body into resultType and calls onSuccess. Exceptions thrown by onSuccess itself
     * are also caught here and turned into onError plus a JSON error report.
     */
    private void parseAndDeliver(JSONObject result) {
        try {
            if (resultType == null) {
                onSuccess(null);
            } else {
                // A null result with a non-null resultType throws here on toString, so it takes
                // the exception path.
                T t = gson.fromJson(result.toString(), resultType);
                if (t != null) {
                    onSuccess(t);
                } else {
                    Throwable throwable = new Throwable("json parse error");
                    onError(throwable);
                    ErrorReporter.reportJsonError(mInterfaceName, mHttpResult, throwable);
                }
            }
        } catch (Exception e) {
            Rlog.d("okhttp", mInterfaceName + "   Exception:" + e.toString());
            String message = e.getMessage();
            ConsoleLogger.printMessage(message);
            // Wrapping in a plain Throwable makes onError use its default "链接异常" text and skip the
            // StatReporter report.
            onError(new Throwable(e));

            ErrorReporter.reportJsonError(mInterfaceName, mHttpResult, e);
        }
    }

    /**
     * On failure it reports through onError and ErrorReporter and returns null, so callers only
     * need a null check.
     */
    private <E> E parseBean(JSONObject result, Class<E> clazz) {
        try {
            return (E) gson.fromJson(result.toString(), clazz);
        } catch (Exception e) {
            String message = e.getMessage();
            ConsoleLogger.printMessage(message);
            onError(new Throwable(e));

            ErrorReporter.reportJsonError(mInterfaceName, mHttpResult, e);
            return null;
        }
    }

    /**
     * Works like parseBean but passes the bean to onParsed as an Object, so the subclass must
     * check its type: MaintainBean, VersionBean or CheckLoginUpdateInfoBean.
     */
    private void parseTypedBean(JSONObject result, Type type) {
        try {
            Object bean = gson.fromJson(result.toString(), type);

            if (bean != null) {
                onParsed(bean);
            } else {
                Throwable throwable = new Throwable("json parse error");
                onError(throwable);
                ErrorReporter.reportJsonError(mInterfaceName, mHttpResult, throwable);
            }
        } catch (Exception e) {
            String message = e.getMessage();
            ConsoleLogger.printMessage(message);
            onError(new Throwable(e));

            ErrorReporter.reportJsonError(mInterfaceName, mHttpResult, e);
        }
    }

    /**
     * isResponse is true for the new layout and false for the old one; the full outer object is
     * passed in both cases.
     */
    protected void onResponseHeader(JSONObject jsonObject, boolean isResponse) {

    }

    protected void onLoginUsernameError(String msg) {
    }

    protected void onLoginOvertimeResetPassword(String msg) {

    }

    protected void onImageIdentError(String msg) {

    }

    protected void onSmsVerifyCodeLoginError(String msg) {

    }

    protected void onNewMachineLoginError(String msg) {

    }

    protected void onOneLoginNotRegistered(JSONObject jsonObject) {

    }

    protected void onVerifyCodeIdentError(String msg) {

    }

    protected void onCaptchaRequired(String msg) {
    }

    /**
     * Receives the special beans from the maintenance, token and update branches, never the normal
     * success result.
     */
    protected void onParsed(Object bean) {
    }

    /**
     * Called with null when resultType is null, or when an old-layout success has a "resultInfo"
     * that cannot be read as an object.
     */
    protected abstract void onSuccess(T response);
}
