/*
 * Ties a presenter to the fragment. It is created and attached in onAttach with the host activity
 * as context, then detached and dropped in onDestroy.
 */
package com.brivitor.sdk.base.uibase.fragment;

import android.content.Context;

import com.brivitor.sdk.base.uibase.mvp.AbsPresenter;
import com.brivitor.sdk.base.uibase.mvp.MvpView;

public abstract class MvpFragment<P extends AbsPresenter> extends BaseFragment2 implements MvpView<P> {

    protected P mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null presenter is allowed, and attach and detach are then skipped.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
            mPresenter.initContext(getActivity());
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
