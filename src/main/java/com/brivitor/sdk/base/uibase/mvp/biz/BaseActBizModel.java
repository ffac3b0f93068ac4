/*
 * Base for a business model owned by one lifecycle presenter: the presenter hands it the host
 * context and itself, the model registers RxJava subscriptions through addSubscribe, and onDestroy
 * drops both references and disposes those subscriptions.
 */
package com.brivitor.sdk.base.uibase.mvp.biz;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActBizModel<P extends BaseActBizPresenter> {
    public P mPresenter;
    protected Context mContext;
    private CompositeDisposable mCompositeDisposable;//管理model层的rx订阅

    public final void setContext(Context context) {
        this.mContext = context;
    }

    public final void setPresenter(P presenter) {
        this.mPresenter = presenter;
    }


    protected final void addSubscribe(Disposable disposable) {
        // Created lazily on first use, so a model that never subscribes never allocates one and
        // onDestroy skips the clear.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public final void onDestroy() {
        this.mContext = null;
        this.mPresenter = null;
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }
}
