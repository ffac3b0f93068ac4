/*
 * Handles the result of the authorization that follows registration. On success it inserts or
 * refreshes the user in the local database and writes the credentials and login flags to shared
 * preferences. It then saves the token and user-info beans, notifies the SDK callback and finishes
 * the activity. On failure it logs out, shows a failure toast and reports a false result. It reads
 * the presenter's savedUsers, dbFetcher and mCallback, which RegisterAuthPresenter.onCreate fills,
 * so that must run before either method is called.
 */
package com.brivitor.sdk.user.biz.register.auth2;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.bean.AccessTokenBean;
import com.brivitor.sdk.user.bean.LoginBean;
import com.brivitor.sdk.user.bean.UserInfoBean;
import com.brivitor.sdk.user.helper.AuthorizationHelper;

public final class RegisterAuthCallback implements AuthorizationHelper.AuthCallback {
    final RegisterAuthPresenter presenter;
    final LoginBean loginBean;

    public RegisterAuthCallback(RegisterAuthPresenter registerAuthPresenter, LoginBean loginBean) {
        this.presenter = registerAuthPresenter;
        this.loginBean = loginBean;
    }

    @Override
    public void onAuthorized(AccessTokenBean token, UserInfoBean customerInfo) {

        try {
            // The id is narrowed to int. Its string form becomes the database key, and the int
            // itself is stored under the "userId" preference.
            int userid = (int) loginBean.getUserId();
            // The database gets the convertMD5 form of the password, while the "password"
            // preference below stores the raw value from getPassWord.
            String password = StringHelper.convertMD5(presenter.mHostActivity.getPassWord());
            // 本地尚未保存该用户时插入新记录
            boolean insert = true;
            // A null savedUsers list means insert. Otherwise the list is scanned for an entity
            // whose userid string equals the id, stopping at the first match.
            if (presenter.savedUsers != null) {
                for (UserEntity _entity : presenter.savedUsers) {
                    if (String.valueOf(userid).equals(_entity.userid)) {
                        insert = false;
                        break;
                    }
                }
            }

            if (insert) {
                UserEntity entity = new UserEntity(String.valueOf(userid)
                        , presenter.mHostActivity.getUserName()
                        , password
                );
                presenter.dbFetcher.insertUser(presenter.mHostActivity, entity);
            } else {
                // For a user already stored, the create time is set to now and the stored password
                // is replaced.
                presenter.dbFetcher.updateCreateTime(presenter.mHostActivity, String.valueOf(userid)
                        , System.currentTimeMillis());

                presenter.dbFetcher.updatePassword(presenter.mHostActivity, String.valueOf(userid)
                        , password);
            }

            SPUtils.put(presenter.mHostActivity, "username", presenter.mHostActivity.getUserName());
            SPUtils.put(presenter.mHostActivity, "password", presenter.mHostActivity.getPassWord());
            SPUtils.put(presenter.mHostActivity, "login_type", "0");
            SPUtils.put(presenter.mHostActivity, "Auto_login", true);
            SPUtils.put(presenter.mHostActivity, "userId", userid);
            SPUtils.put(SingletonHolder.APPLICATION, "user_is_login", true);
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }

        SPUtils.put(presenter.mHostActivity, "user_authorization_time", System.currentTimeMillis());
        SPUtils.saveBeanToPrefences(presenter.mHostActivity, "authUserInfo", customerInfo);
        SPUtils.saveBeanToPrefences(presenter.mHostActivity, "accessTokenData", token);
        //通知页面
        if (presenter.mCallback != null) presenter.mCallback.onComplete();
        presenter.mHostActivity.setResultOKAndFinishActivity(true);
        // The activity is finished here after setResultOKAndFinishActivity(true) is called.
        presenter.mHostActivity.finish();
    }

    @Override
    public void onError(String errorMsg) {
        // If the activity is no longer alive, the error is dropped entirely: no logout, toast or
        // result.
        if (!LifeCycleChecker.isActivitySurvival(presenter.mHostActivity)) {
            return;
        }
        DataManager.instance().spFetcher.logout();
        ToastHelper.show(presenter.mHostActivity.getString(R.string.user_login_fail));
        //通知页面
        presenter.mHostActivity.setResultOKAndFinishActivity(false);
    }
}
