/*
 * Base for a presenter that follows its host activity's lifecycle on its own, without a view
 * interface. Setting the host also builds and wires the optional business model. Before each
 * lifecycle callback the activity stamps every presenter with that callback's name and sorts them,
 * and compareTo reads the stamp to order presenters by per-method priority.
 */
package com.brivitor.sdk.base.uibase.mvp.biz;

import android.content.Intent;
import android.os.Bundle;

import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类的presenter完全独立存在。
 */
@SuppressWarnings("rawtypes")
public abstract class BaseActBizPresenter<A extends BaseLifeCycleActivity, M extends BaseActBizModel> implements Comparable {
    public A mHostActivity;
    public M mModel;

    private Map<String, Integer> methodPriorities = new HashMap<>();
    String currentExecutingMethod = null;

    @Override
    public int compareTo(Object o) {
        // Both priorities are looked up under this presenter's stamp; a missing entry counts as 1,
        // and the result is other minus self so the higher priority sorts first. Example: self 3,
        // other 1 gives -2, placing this presenter ahead; a null stamp or null argument compares
        // equal.
        BaseActBizPresenter otherPresenter = (BaseActBizPresenter) o;
        if (otherPresenter == null || currentExecutingMethod == null) {
            return 0;
        }
        Integer selfPriority = methodPriorities.get(currentExecutingMethod);
        if (selfPriority == null) {
            selfPriority = 1;
        }

        Integer otherPriority = (Integer) otherPresenter.methodPriorities.get(currentExecutingMethod);
        if (otherPriority == null) {
            otherPriority = 1;
        }
        // 优先级高的排在前面
        return otherPriority - selfPriority;
    }

    /**
     * The default null means no model is wired, so setHostActiivty and onDestroy skip the model.
     */
    protected M getBizModel() {
        return null;
    }

    public final void setCurrentExecutingMethod(String method) {
        currentExecutingMethod = method;
    }

    public final void setHostActiivty(A activity) {
        this.mHostActivity = activity;
        // The host is stored first because the model receives it as its context; getBizModel runs
        // on each call, so calling again replaces the model.
        mModel = getBizModel();
        if (mModel != null) {
            mModel.setContext(mHostActivity);
            mModel.setPresenter(this);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public static void onNewIntent() {

    }

    public void onStart() {

    }

    public static void onRestart() {

    }

    public void onResume() {

    }

    public static void onPause() {

    }

    public static void onStop() {

    }

    /**
     * 这里注意,如果子类没有处理onDestroy的还是需要调用一下super.onDestroy()
     */
    public void onDestroy() {
        if (mModel != null) {
            mModel.onDestroy();
        }
        // Cleared so comparisons after teardown return 0.
        currentExecutingMethod = null;
    }

    public final boolean isHostSurvival() {
        return LifeCycleChecker.isActivitySurvival(mHostActivity);
    }

    public static void onAttachedToWindow() {

    }

    public static void onDetachedFromWindow() {

    }

    public static void onBackPressed() {

    }

    public static void onMultiWindowModeChanged() {

    }

    public static void onSaveInstanceState() {

    }

    public static void onRestoreInstanceState() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
