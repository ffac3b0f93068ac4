/*
 * Turns each `HttpResult<String>` emitted by an RxJava stream into one of three callbacks that
 * subclasses implement. `onNext` sends a transport throwable to `onError`, otherwise parses the
 * body with fastjson and picks a callback from the "resultCode" and "code" fields. Unparseable
 * bodies fall back to code 3030. `onError` maps network and SSL exception types to numbered
 * messages, delivers them through `onErrorResult` with code 202, and reports recognised ones
 * together with the URL of the last stored response.
 */
package com.brivitor.sdk.basic.data.http.rxobserver;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.bean.ErrorBean;
import com.brivitor.sdk.basic.data.http.helper.ErrorReporter;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libnetwork.response.HttpResult;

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
 * 将HttpResult的返回数据解析为JSONObject并按结果码分发
 */

public abstract class BaseJSONObserver extends DisposableObserver<HttpResult<String>> {
    /**
     * 成功
     */
    protected abstract void onSuccess(JSONObject resultEntity);

    /**
     * 错误返回
     */
    protected abstract void onErrorResult(ErrorBean errorEntity);

    /**
     * 失败
     */
    protected abstract void onFailure(JSONObject errorEntity);

    private String mInterfaceName;
    /**
     * Set on every `onNext`, so `onError` can attach the request URL from the latest response when
     * it reports a failure.
     */
    public HttpResult<String> mHttpResult;


    public BaseJSONObserver() {

    }

    public BaseJSONObserver(String interfaceName) {
        this.mInterfaceName = interfaceName;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(HttpResult<String> response) {
        // Stored before the throwable check, so the `onError` call just below already sees this
        // response.
        mHttpResult = response;
        //公共错误或是服务器错误
        if (response.throwable != null) {
            onError(response.throwable);
            return;
        }
        //解析返回数据
        String httpResultModelStr = response.response;
        JSONObject test;

        try {
            test = JSONObject.parseObject(httpResultModelStr);
        } catch (Exception e) {//Json数据出错
            // A body that does not parse is replaced by an object carrying resultCode 3030, which
            // sends it down the data-error branch after it is reported.
            test = JSONObject.parseObject("{\"resultCode\":3030,\"resultInfo\":\"请求数据异常\"}\n");
            //上报解析失败
            ErrorReporter.reportJsonError(mInterfaceName, response, e);
        }

        //默认3030
        int resultCode = 3030;
        // The fastjson `getIntValue` calls below give 0 for a missing field, so a body without
        // "resultCode" counts as 0.
        int code = 0;
        //解析 resultCode code
        try {
            // Any exception here, including one from a null parse result, leaves `resultCode` at
            // 3030 and is reported.
            resultCode = test.getIntValue("resultCode");
            //当resultCode为0时的，code提供更为精确的错误
            code = test.getIntValue("code");
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
            ErrorReporter.reportJsonError(mInterfaceName, response, e);
        }

        //Json数据出错
        if (resultCode == 3030) {
            // Any body whose resultCode is 3030 arrives here, whether it was produced by the parse
            // fallback or sent by the server.
            ErrorBean errorBean = new ErrorBean();
            errorBean.setResultCode(3030);
            errorBean.setErrorMsg("请求数据异常");
            onErrorResult(errorBean);
        }
        //成功
        else if (resultCode == 0 && code == 0) {
            try {
                // Exceptions thrown by the subclass callback are caught and reported rather than
                // passed on to the stream.
                onSuccess(test);
            } catch (Exception e) {
                ErrorReporter.reportJsonError(mInterfaceName, response, e);
            }
        } //错误反馈处理
        else if (resultCode == 0 && code != 200 && code != 404) {
            // Example: resultCode 0 with code 500 arrives here with 500 and the "msg" text; a
            // missing "msg" becomes the string "null".
            ErrorBean errorBean = new ErrorBean();
            errorBean.setResultCode(code);
            errorBean.setErrorMsg(String.valueOf(test.getString("msg")));
            onErrorResult(errorBean);
        } else {
            try {
                // Reached when resultCode is any value other than 0 or 3030, or when resultCode is
                // 0 and code is 200 or 404.
                onFailure(test);
            } catch (Exception e) {
                ErrorReporter.reportJsonError(mInterfaceName, response, e);
            }
        }
    }

    /**
     * Every non-null throwable ends in `onErrorResult` with code 202; only types that match a
     * branch below are also sent to `StatReporter`.
     */
    @Override
    public void onError(Throwable e) {
        if (e == null) {
            return;
        }
        String str = "链接异常:" + e.toString();
        // Subclasses are tested before their supertypes (the SSL subtypes before `SSLException`,
        // the socket subtypes before `SocketException`, all before `IOException`), so the most
        // specific number wins.
        if (e instanceof SocketTimeoutException) {
            str = "连接超时:1001";
        } else if (e instanceof ConnectException) {
            str = "连接失败:1002";
        } else if (e instanceof PortUnreachableException) {
            str = "连接失败:1003";
        } else if (e instanceof BindException) {
            str = "连接失败:1004";
        } else if (e instanceof NoRouteToHostException) {
            str = "连接失败:1005";
        } else if (e instanceof SSLProtocolException) {
            str = "连接失败:1006";
        } else if (e instanceof SSLHandshakeException) {
            str = "连接失败:1007";
        } else if (e instanceof SSLPeerUnverifiedException) {
            str = "连接失败:1009";
        } else if (e instanceof UnknownHostException) {
            str = "连接失败:1010";
        } else if (e instanceof UnknownServiceException) {
            str = "连接失败:1011";
        } else if (e instanceof UnknownFormatFlagsException) {
            str = "连接失败:1012";
        } else if (e instanceof HttpException) {
            // For HTTP status errors the message text replaces the number.
            str = "连接失败:" + e.getMessage();
        } else if (e instanceof SocketException) {
            str = "连接失败:1013";
        } else if (e instanceof SSLException) {
            str = "连接失败:1014";
        } else if (e instanceof IOException) {
            str = "连接失败:1015";
        }

        // The exception message is appended with no separator, and only this longer text goes to
        // the statistics report.
        String detailMsg = str + e.getMessage();

        ErrorBean errorBean = new ErrorBean();
        errorBean.setResultCode(202);
        errorBean.setErrorMsg(str);
        onErrorResult(errorBean);


        // The message differs from the default "链接异常:" text only when one of the typed branches
        // above matched, so only those errors are reported.
        if (!("链接异常:" + e.toString()).equals(str)) {
            String url = "";
            if (mHttpResult != null && mHttpResult.requestRecord != null) {
                // Stays empty when no response has arrived yet or the response carries no request
                // record.
                url = mHttpResult.requestRecord.url;
            }
            StatReporter.reportError(e.getClass().getName(), detailMsg, url);
        }

    }

}
