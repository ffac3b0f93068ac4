/*
 * Keeps an MVP presenter's view, context and RxJava subscriptions together so the host can release
 * them at once. The host wires it with attachView and initContext, work registers subscriptions
 * through addSubscribe, and detachView drops the references and disposes every collected
 * subscription.
 */
package com.brivitor.sdk.base.uibase.mvp;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 主要用于管理MVP的Presenter的一些生命周期管理
 *
 * @param <V> 泛型，MVP的View
 */
public abstract class AbsPresenter<V extends MvpView> {
    public V mView;
    protected Context mContext;
    protected CompositeDisposable mCompositeDisposable;//管理presenter层的rx订阅

    public final void attachView(V view) {
        this.mView = view;
    }

    public final void initContext(Context context) {
        this.mContext = context;
    }

    /**
     * 该方法必须在宿主activity的onDestroy里面直接调用
     */
    public final void detachView() {
        this.mView = null;
        this.mContext = null;
        if (mCompositeDisposable != null) {
            // clear disposes the held subscriptions but keeps the container usable, so
            // addSubscribe after a detach still works.
            mCompositeDisposable.clear();
        }
    }

    protected final void addSubscribe(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

}
