/*
 * Empty view contract for the restore-password screen; it extends MvpView and adds no methods.
 */
package com.brivitor.sdk.user.biz.a.b;

import com.brivitor.sdk.base.uibase.mvp.MvpView;

public interface RestorePasswordView extends MvpView {
}
