/*
 * Turns each HttpResult that Retrofit/RxJava delivers into either a parsed callback or one error
 * message passed to onErrorCode. onNext first stores the result in mHttpResult. If the result
 * carries a throwable, it goes to onError. Otherwise the body is parsed with fastjson and given to
 * handleResponse. If that throws, handleResultCode gets the same object, and only when both fail
 * is onError called. onError maps the exception type to a coded text, always forwards it through
 * dispatchErrorCode, and reports recognised network failures with the request URL taken from
 * mHttpResult.
 */
package com.brivitor.sdk.basic.data.http.rxobserver.newserverapi;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.data.http.helper.ErrorReporter;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libnetwork.response.HttpResult;
import com.brivitor.sdk.libnetwork.response.RequestRecord;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.UnknownFormatFlagsException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import retrofit2.HttpException;

/**
 * Rx Observer with default error handling.
 *
 * @param <T> Java bean define
 */
public abstract class AbstractObserver<T> extends DisposableObserver<HttpResult<String>> {
    public final int SUCCESS = 0;
    /**
     * Result code passed to dispatchErrorCode for every failure that goes through onError, whether
     * it came from the network or from parsing.
     */
    public final int NET_ERROR = -1;
    public static final int USER_NEDD_VERFUTY_CODE_TOAST = 1102057;
    public static final int PURCHASE_ERROR_EXPEND_TIME_UP = 1104086;

    public final int ACCESS_TOKEN_OUT = 1100001;//访问令牌过期
    public final int MAINTAIN = 1100006;//系统维护中
    public final int UP_CLIENT = 1142004;//立即升级版本（强制更新）
    public final int IMAGE_CAPTCHA = 1102005;//图形验证码识别

    //    手机号未注册
    public static final int ONE_LOGIN_MOBILE_NOT_REGISTER = 1101076;
    //    注册手机号已被使用
    public final int REGISTER_PHONE_USED = 1101084;
    public final int LOGIN_USERNAME_ERROR = 1101049;

    //    需要修改密码
    public final int LOGIN_OVERTIME_RESET_PASSWORD = 1101069;
    public final int USER_VALIDCODE_IS_FAIL = 1102006;
    public final int USER_IMAGE_IDENT_ERROR = 1102007;
    public static final int NEW_MACHINE_LOGIN_ERROR = 1102073;
    public static final int DIFF_LOCAL_LOGIN_ERROR = 1102074;
    public static final int SMS_VERIFY_CODE_LOGIN_ERROR = 1102075;
    public static final int START_VERFITY_CODE_IDENT = 1102057;
    public static final int VERFITY_CODE_IDENT_ERROR = 1102056;
    public static final int VERFITY_CODE_IDENT_FAIL = 1102055;
    public static final int VERFITY_CODE_IDENT_TIME_OUT = 1102054;

    public static final int AD_VIDEO_RECEIVE_INTERVAL_TIME = 1103018;
    public static final int AD_VIDEO_RECEIVE_ABNORMAL_ACCOUNT = 1103027;
    public static final int ORDER_REFUND_ERROR_PAD_DIS = 1107035;

    //    旧接口的 resultCode
    public final int OLD_UP_CLIENT = 3;
    public final int OLD_MAINTAIN = -8888;
    public final int OLD_ACCESS_TOKEN_OUT = -9999;
    public final int OLD_IMAGE_CAPTCHA = 2;


    /**
     * When null, ServerResponseObserver skips body parsing and calls onSuccess(null).
     */
    public Class<T> resultType;
    /**
     * One Gson instance per observer, shared by all the parse helpers in ServerResponseObserver.
     */
    public Gson gson = new Gson();


    protected abstract void onErrorCode(String errorMsg);

    protected abstract void handleResponse(JSONObject response) throws Exception;

    protected abstract void handleResultCode(JSONObject response) throws Exception;

    /**
     * Overwritten at the start of every onNext, so onError and the JSON error reports always see
     * the request currently being handled.
     */
    public HttpResult<String> mHttpResult;

    /**
     * ServerResponseObserver compares this against fixed names such as "checkLogin" or "authCode"
     * to pick a branch; it is also the tag in JSON error reports.
     */
    public String mInterfaceName;

    public AbstractObserver(String name) {
        this.mInterfaceName = name;

    }

    public AbstractObserver(String name, Class<T> resultT) {
        this.resultType = resultT;
        this.mInterfaceName = name;
        Rlog.d("json_analysis", "mInterfaceName:" + mInterfaceName);
    }

    @Override
    public void onNext(HttpResult<String> response) {
        // Stored before any other step so that onError, called later on this path, can read the
        // request URL from it.
        mHttpResult = response;

        if (response.throwable != null) {
            onError(response.throwable);
            return;
        }

        JSONObject json = null;

        // handleResponse may also throw because the parse returned null, or because the body lacks
        // the fields it expects. Any such exception sends the same object to handleResultCode as a
        // second format attempt.
        try {
            json = JSONObject.parseObject(response.response);
            handleResponse(json);
        } catch (Exception e) {
            try {
                handleResultCode(json);
            } catch (Exception ex) {
                // Only the second exception reaches onError. The first one is printed to the
                // console, and the report records the second.
                onError(ex);

                String message = e.getMessage();
                ConsoleLogger.printMessage(message);

                ErrorReporter.reportJsonError(mInterfaceName, response, ex);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e == null) {
            return;
        }
        String errMsg = "链接异常:" + e.toString();
        // Order matters: most of the specific types below are subclasses of SocketException,
        // SSLException or IOException, so the broader checks must come last or they would take
        // these cases.
        if (e instanceof SocketTimeoutException) {
            errMsg = "连接超时:1001";
        } else if (e instanceof ConnectException) {
            errMsg = "连接失败:1002";
        } else if (e instanceof PortUnreachableException) {
            errMsg = "连接失败:1003";
        } else if (e instanceof BindException) {
            errMsg = "连接失败:1004";
        } else if (e instanceof NoRouteToHostException) {
            errMsg = "连接失败:1005";
        } else if (e instanceof SSLProtocolException) {
            errMsg = "连接失败:1006";
        } else if (e instanceof SSLHandshakeException) {
            errMsg = "连接失败:1007";
        } else if (e instanceof SSLPeerUnverifiedException) {
            errMsg = "连接失败:1009";
        } else if (e instanceof UnknownHostException) {
            errMsg = "连接失败:1010";
        } else if (e instanceof UnknownServiceException) {
            errMsg = "连接失败:1011";
        } else if (e instanceof UnknownFormatFlagsException) {
            errMsg = "连接失败:1012";
        } else if (e instanceof HttpException) {
            errMsg = "连接失败:" + e.getMessage();
        } else if (e instanceof SocketException) {
            errMsg = "连接失败:1013";
        } else if (e instanceof SSLException) {
            errMsg = "连接失败:1014";
        } else if (e instanceof IOException) {
            errMsg = "连接失败:1015";
        }

        // The stat report gets the coded text followed by the raw exception message, while the
        // user-facing dispatch gets only the coded text.
        String error = errMsg;
        error += e.getMessage();

        // Always called, even for unrecognised exceptions, so onErrorCode is the single sink for
        // failures.
        dispatchErrorCode(NET_ERROR, errMsg);
        //只统计已识别的网络异常
        if (!errMsg.equals("链接异常:" + e.toString())) {
            // Empty when no response or request record has been seen yet.
            String requestUrl = "";
            if (mHttpResult != null) {
                if (mHttpResult.requestRecord != null) {
                    RequestRecord request = mHttpResult.requestRecord;
                    requestUrl = request.url;
                }
            }
            StatReporter.reportError(e.getClass().getName(), error, requestUrl);
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * The base version drops resultCode and passes only the text on. A subclass can override it to
     * act on the code.
     */
    protected void dispatchErrorCode(int resultCode, String resultInfo) {
        onErrorCode(resultInfo);
    }

    /**
     * No-op hook called for maintenance and expired-token responses.
     */
    protected void onMaintainMessage(String msg) {

    }
}
