/*
 * Binds a presenter to the activity's lifecycle. It is created after the base onCreate and
 * attached to this view and context, then detached and dropped in onDestroy.
 */
package com.brivitor.sdk.base.uibase.activity;

import android.os.Bundle;

import com.brivitor.sdk.base.uibase.mvp.AbsPresenter;
import com.brivitor.sdk.base.uibase.mvp.MvpView;

public abstract class BaseMvpActivity<P extends AbsPresenter> extends BaseLayoutActivity implements MvpView<P> {

    public P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
        // A null presenter is allowed, and attach and detach are then skipped.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
            mPresenter.initContext(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        mPresenter = null;
    }

    protected abstract P initPresenter();
}
