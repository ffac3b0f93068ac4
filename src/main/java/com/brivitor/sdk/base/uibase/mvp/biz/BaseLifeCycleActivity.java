/*
 * Activity base that drives a list of lifecycle presenters supplied by the subclass. onCreate
 * collects them once, gives each the activity as host, runs the base onCreate and a subclass hook,
 * then calls each presenter's onCreate. Every later callback first runs the superclass version,
 * re-sorts the presenters by their priority for that callback's name, then calls the presenter
 * method of the same name on each in the new order. onDestroy notifies them and then empties the
 * list.
 */
package com.brivitor.sdk.base.uibase.mvp.biz;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.brivitor.sdk.base.uibase.activity.BaseLayoutActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于规范mvp生命周期管理的基类
 * 第二种方案:不依赖于mvp，直接将presenter的生命周期交给presenter自己去管理
 */

@SuppressWarnings("rawtypes")
public abstract class BaseLifeCycleActivity extends BaseLayoutActivity {
    /**
     * Owned by this activity: filled from getLifeCyclePresenters in onCreate and emptied in
     * onDestroy, so callbacks after destroy reach no presenter.
     */
    private List<BaseActBizPresenter> lifeCyclePresenters = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private void updatePresenterOrder(String caller) {
        for (BaseActBizPresenter lifeCyclePresenter : lifeCyclePresenters) {
            lifeCyclePresenter.setCurrentExecutingMethod(caller);
        }
        Collections.sort(lifeCyclePresenters);
    }

    protected List<? extends BaseActBizPresenter> getLifeCyclePresenters() {
        // The default supplies no presenters; the returned list's elements are copied into
        // lifeCyclePresenters, so later changes to it are not seen.
        return new ArrayList<>(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lifeCyclePresenters.addAll(getLifeCyclePresenters());

        for (BaseActBizPresenter lifeCyclePresenter : lifeCyclePresenters) {
            // Hosts are set before super.onCreate, so each presenter's model already exists when
            // the base activity and the hook run.
            lifeCyclePresenter.setHostActiivty(BaseLifeCycleActivity.this);
        }
        super.onCreate(savedInstanceState);
        updatePresenterOrder("onCreate");
        // Hook for subclasses, called after the base onCreate and the sort but before any
        // presenter's onCreate.
        onBeforePresentersCreate(savedInstanceState);
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onCreate(savedInstanceState);
        }
    }

    protected void onBeforePresentersCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updatePresenterOrder("onNewIntent");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onNewIntent();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        updatePresenterOrder("onStart");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onStart();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        updatePresenterOrder("onRestart");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onRestart();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        updatePresenterOrder("onResume");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        updatePresenterOrder("onPause");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        updatePresenterOrder("onStop");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updatePresenterOrder("onDestroy");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            // The base presenter onDestroy also destroys its model and resets its stamp.
            presenter.onDestroy();
        }
        lifeCyclePresenters.clear();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updatePresenterOrder("onAttachedToWindow");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updatePresenterOrder("onDetachedFromWindow");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onDetachedFromWindow();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        updatePresenterOrder("onBackPressed");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onBackPressed();
        }
    }

    /**
     * The platform calls this only from API 24, as the annotations mark, so presenters see it only
     * on those versions.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @SuppressLint("NewApi")
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        updatePresenterOrder("onMultiWindowModeChanged");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onMultiWindowModeChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        updatePresenterOrder("onSaveInstanceState");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onSaveInstanceState();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        updatePresenterOrder("onRestoreInstanceState");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            presenter.onRestoreInstanceState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updatePresenterOrder("onActivityResult");
        for (BaseActBizPresenter presenter : lifeCyclePresenters) {
            // The result arguments are passed unchanged to every presenter, in the order just
            // sorted.
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
