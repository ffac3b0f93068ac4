package com.brivitor.sdk.base.uibase.mvp;

/**
 * 通用mvp的view层接口类
 *
 * @param <P> 相应的落地的presenter
 */
public interface MvpView<P extends AbsPresenter> {
}
