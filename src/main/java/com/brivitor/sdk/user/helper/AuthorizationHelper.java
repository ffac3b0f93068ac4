/*
 * Turns a login result into an access token and user info with up to three chained requests: an
 * authorize call returns an authorization code, the code plus the client secret is exchanged for
 * an AccessTokenBean, and that bean's access token fetches a UserInfoBean. startAuthorization and
 * startSynAccountAuthorization enter at the authorize call with different credentials, while
 * startBriviTorLogin already holds a code and enters at the exchange. The caller's AuthCallback
 * sits in the static mCallback, and every request joins the static mCompositeDisposable. When the
 * chain ends, by success or by any error, it reports at most once, nulls mCallback and clears the
 * composite.
 */
package com.brivitor.sdk.user.helper;

import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.http.rxobserver.newserverapi.ServerResponseObserver;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.AccountSyncBean;
import com.brivitor.sdk.user.bean.AuthLoginBean;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.bean.UserInfoBean;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 授权认证相关Helper类
 */
public final class AuthorizationHelper {
    /**
     * Shared by all flows; it is cleared, not replaced, when a flow ends, so later flows reuse it.
     */
    static CompositeDisposable mCompositeDisposable;

    /**
     * Only one flow is tracked at a time: starting another overwrites this, and later results of
     * the earlier flow then reach the newer callback.
     */
    public static AuthCallback mCallback;

    /**
     * 进行授权认证流程
     *
     * @param loginBean 登录返回的实体
     * @param callback  授权结果回调
     */
    public static void startAuthorization(LoginBean loginBean, AuthCallback callback) {
        // Type 4 carries the login's user id, access token and session id with an empty sync
        // token, so a user id of 12345 is sent as "12345"; the sync variant sends type 5 with only
        // the sync token and the other three empty.
        mCallback = callback;
        //开始进行认证流程
        accessTokenAuthorization(AppBuildConfig.CLIENT_ID, 4, "code",
                String.valueOf(loginBean.getUserId()),
                loginBean.getAccessToken(),
                loginBean.getSessionId(),
                "");
    }

    public static void startSynAccountAuthorization(AccountSyncBean bean, AuthCallback callback){
        mCallback = callback;
        //开始进行认证流程
        accessTokenAuthorization(AppBuildConfig.CLIENT_ID, 5, "code",
                "",
                "",
                "",
                bean.getSyncToken());
    }

    /**
     * Enters the chain at the token exchange, for callers that already hold an authorization code.
     */
    public static void startBriviTorLogin(String authCode, AuthCallback callback) {
        mCallback = callback;

        getAccessToken(authCode);
    }

    /**
     * First step: on success it passes the returned authorization code to getAccessToken and keeps
     * mCallback, because the flow is not finished; on an error or maintenance message it ends the
     * flow.
     */
    public static void accessTokenAuthorization(String clientId, int responseType, String scope, String userId,
                                                String accessToken, String sessionId, String synToken) {
        Disposable disposable = DataManager.instance().accessTokenAuthorization(clientId, responseType,
                scope, userId, accessToken, sessionId, synToken)
                .subscribeWith(new ServerResponseObserver<AuthLoginBean>("authorize", AuthLoginBean.class) {
                    @Override
                    public void onSuccess(AuthLoginBean data) {
                        //进行下一个步骤，获取 access token
                        getAccessToken(data.getAuthorizationCode());
                    }

                    @Override
                    public void onErrorCode(String msg) {

                        if (mCallback != null) {
                            mCallback.onError(msg);
                        }

                        mCallback = null;
                        if (mCompositeDisposable != null) {
                            // clear() disposes every request in the composite, including any from
                            // a flow started meanwhile, and leaves the composite usable for the
                            // next one.
                            mCompositeDisposable.clear();
                        }
                    }

                    @Override
                    public void onMaintainMessage(String message) {
                        if (mCallback != null) {
                            mCallback.onError(message);
                        }

                        mCallback = null;
                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.clear();
                        }
                    }
                });
        addSubscribe(disposable);
    }

    /**
     * Second and third steps: it exchanges the code for a token, then requests user info inside
     * the first request's success handler, so the two requests always run in that order.
     */
    public static void getAccessToken(String authorizationCode) {
        Disposable disposable = DataManager.instance().getAccessToken(AppBuildConfig.CLIENT_SECRET, authorizationCode)
                .subscribeWith(new ServerResponseObserver<AccessTokenBean>("authCode", AccessTokenBean.class) {
                    @Override
                    public void onSuccess(AccessTokenBean data) {
                        Disposable disposable = DataManager.instance().getUserInfo(data.getAccessToken())
                                .subscribeWith(new ServerResponseObserver<UserInfoBean>("getUserInfo",
                                        UserInfoBean.class) {

                                    @Override
                                    public void onSuccess(UserInfoBean userInfoBean) {
                                        // The callback receives the token bean from the outer
                                        // request and the user info together; it is never told
                                        // about the token alone.
                                        if (mCallback != null) {
                                            //授权成功
                                            mCallback.onAuthorized(data, userInfoBean);
                                        }

                                        mCallback = null;
                                        if (mCompositeDisposable != null) {
                                            mCompositeDisposable.clear();
                                        }
                                    }

                                    @Override
                                    public void onErrorCode(String msg) {
                                        if (mCallback != null) {
                                            mCallback.onError(msg);
                                        }

                                        mCallback = null;
                                        if (mCompositeDisposable != null) {
                                            mCompositeDisposable.clear();
                                        }
                                    }

                                    @Override
                                    public void onMaintainMessage(String message) {
                                        if (mCallback != null) {
                                            mCallback.onError(message);
                                        }

                                        mCallback = null;
                                        if (mCompositeDisposable != null) {
                                            mCompositeDisposable.clear();
                                        }
                                    }
                                });
                        // The nested request joins the same composite, so a later clear() from any
                        // flow also cancels it.
                        addSubscribe(disposable);
                    }

                    @Override
                    public void onErrorCode(String msg) {
                        if (mCallback != null) {
                            mCallback.onError(msg);
                        }

                        mCallback = null;
                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.clear();
                        }
                    }

                    @Override
                    public void onMaintainMessage(String message) {
                        if (mCallback != null) {
                            mCallback.onError(message);
                        }

                        mCallback = null;
                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.clear();
                        }
                    }
                });
        addSubscribe(disposable);
    }

    /**
     * Creates the composite on first use; later calls reuse it, including after clear().
     */
    static void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * Each terminal handler calls at most one of these methods once, then nulls mCallback.
     */
    public interface AuthCallback {
        void onAuthorized(AccessTokenBean tokenInfo, UserInfoBean userInfo);

        void onError(String errorMsg);
    }

}
