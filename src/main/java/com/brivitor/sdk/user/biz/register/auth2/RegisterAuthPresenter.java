/*
 * Holds the state that RegisterAuthCallback reads when the authorization after registration
 * finishes. That state is the SDK login callback from UserGlobalDataHolder, the database fetcher
 * and the list of locally saved users. All three are loaded once in onCreate. They are
 * package-private so the callback in the same package can read them directly.
 */
package com.brivitor.sdk.user.biz.register.auth2;

import android.os.Bundle;

import com.brivitor.sdk.LoginBriviTorCallback;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.basic.data.db.UserInfoDataSource;
import com.brivitor.sdk.basic.data.db.room.entity.UserEntity;
import com.brivitor.sdk.user.activity.RegisterActivity;
import com.brivitor.sdk.user.global.UserGlobalDataHolder;

import java.util.List;

public final class RegisterAuthPresenter extends BaseActBizPresenter<RegisterActivity, BaseActBizModel> {
    UserInfoDataSource dbFetcher;
    //BriviTor 注册登录回调
    LoginBriviTorCallback mCallback;
    /**
     * A snapshot taken at onCreate; users stored later are not added to it. The callback treats a
     * null list as no saved users.
     */
    List<UserEntity> savedUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = UserGlobalDataHolder.InstanceHolder.getInstance().mCallback;
        dbFetcher = DataManager.instance().dbFetcher;
        savedUsers = dbFetcher.queryUsers(mHostActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
