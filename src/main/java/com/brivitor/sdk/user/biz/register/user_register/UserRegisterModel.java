/*
 * Empty model that binds the registration presenter type to the shared business-model base.
 */
package com.brivitor.sdk.user.biz.register.user_register;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;

public final class UserRegisterModel extends BaseActBizModel<UserRegisterPresenter> {

}
