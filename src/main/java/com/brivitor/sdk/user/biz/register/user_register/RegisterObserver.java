/*
 * Receives the result of the registration request and hands it to the registration presenter held
 * by the model: a success JSON goes to registerSuccess, an error bean's message to registerFail,
 * and a failure JSON to registerErrorCode. Each callback first checks that a presenter exists and
 * that its host is still alive, so a response that arrives after the screen has gone is dropped.
 */
package com.brivitor.sdk.user.biz.register.user_register;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.basic.bean.ErrorBean;
import com.brivitor.sdk.basic.data.http.rxobserver.BaseJSONObserver;

public final class RegisterObserver extends BaseJSONObserver {

    final UserRegisterModel model;

    public RegisterObserver(UserRegisterModel userRegisterModel, String tag) {
        super(tag);
        model = userRegisterModel;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        if (model.mPresenter == null || !model.mPresenter.isHostSurvival())
            return;
        // The model's presenter field is cast to UserRegisterPresenter, which holds because
        // UserRegisterPresenter is the one that creates this model.
        UserRegisterPresenter presenter = (UserRegisterPresenter) model.mPresenter;
        presenter.registerSuccess(jsonObject);
    }

    @Override
    public void onErrorResult(ErrorBean errorBean) {
        if (model.mPresenter == null || !model.mPresenter.isHostSurvival())
            return;
        UserRegisterPresenter presenter = (UserRegisterPresenter) model.mPresenter;
        presenter.registerFail(errorBean.getErrorMsg());
    }

    @Override
    public void onFailure(JSONObject jsonObject) {
        if (model.mPresenter == null || !model.mPresenter.isHostSurvival())
            return;
        UserRegisterPresenter presenter = (UserRegisterPresenter) model.mPresenter;
        presenter.registerErrorCode(jsonObject);
    }
}
