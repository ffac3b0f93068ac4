/*
 * Adds one classic MVP presenter on top of the lifecycle presenters: after the base onCreate has
 * run them, the initPresenter result is attached with this activity as both view and context, and
 * onDestroy detaches it after the base teardown.
 */
package com.brivitor.sdk.base.uibase.mvp.biz;

import android.os.Bundle;

import com.brivitor.sdk.base.uibase.fragment.MvpFragment;
import com.brivitor.sdk.base.uibase.mvp.AbsPresenter;
import com.brivitor.sdk.base.uibase.mvp.MvpView;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;
import com.brivitor.sdk.libcommon.uiutil.FragmentUtil;

/**
 * 用于规范mvp生命周期管理的基类
 */

@SuppressWarnings("rawtypes")
public abstract class BaseMvpActivity2<P extends AbsPresenter> extends BaseLifeCycleActivity implements MvpView<P> {
    protected P mPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(initPresenter());
    }

    protected P initPresenter() {
        // The default returns the current field, which is null on a first create unless set
        // earlier, so subclasses override this to build the presenter.
        return mPresenter;
    }

    public void setPresenter(P presenter) {
        this.mPresenter = presenter;
        // A null presenter is stored without attaching anything.
        if (this.mPresenter != null) {
            this.mPresenter.attachView(this);
            this.mPresenter.initContext(this);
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

    public void startLoad() {
        // TODO: 暂不用做
    }

    public void endLoad() {
        // TODO: 暂不用做
    }

    public void openDialog(MvpFragment mvpFragment, BaseDialog baseDialog, Bundle bundle) {
        FragmentUtil.openDialog(mvpFragment, baseDialog, bundle);
    }

}
