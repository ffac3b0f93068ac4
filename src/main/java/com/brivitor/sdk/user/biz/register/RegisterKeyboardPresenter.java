/*
 * Moves the registration page's content down by setting a top margin when the soft keyboard opens,
 * and sets that margin back to zero when the keyboard closes. onCreate builds a KeyBoardHelper on
 * the host activity and registers the listener below. The listener reads the host's verification
 * layout and its two buttons, and writes the layout params of mLayoutContent. The margin comes
 * from KeyboardHelper.calculateMargin, given the button to keep in view and the keyboard height.
 * onDestroy releases the helper.
 */
package com.brivitor.sdk.user.biz.register;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.widget.KeyboardHelper;
import com.brivitor.sdk.libcommon.sys.KeyBoardHelper;
import com.brivitor.sdk.user.activity.RegisterActivity;

/**
 * 注册界面业务处理
 */
public final class RegisterKeyboardPresenter extends BaseActBizPresenter<RegisterActivity, BaseActBizModel> {
    /**
     * Created in onCreate and released in onDestroy; onDestroy dereferences it without a null
     * check, so it relies on onCreate having run first.
     */
    private KeyBoardHelper keyBoardHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //键盘监听
        keyBoardHelper = new KeyBoardHelper(mHostActivity);
        keyBoardHelper.onCreate();
        // The listener field is set when the presenter is constructed, so it is already non-null
        // when it is registered here.
        keyBoardHelper.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);
    }
    private KeyBoardHelper.OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener = new KeyBoardHelper.OnKeyBoardStatusChangeListener() {
        @Override
        public void onKeyBoardPop(int keyBoardHeight) {
            //键盘弹出后的处理
            if (mHostActivity.mLayoutVerfication == null || mHostActivity.mLayoutContent == null) {
                return;
            }
            int apptDistance;
            // Small heights are ignored: a reported height of 200 returns early and leaves the
            // layout untouched, while 250 or more goes on to compute a margin.
            if (keyBoardHeight < 250) {
                return;
            } else {
                // While the verification layout is visible, the margin is computed for
                // mRegisterLogin; otherwise it is computed for mNext.
                Button mNextObj = mHostActivity.mLayoutVerfication != null && mHostActivity.mLayoutVerfication.getVisibility() == View.VISIBLE
                        ? mHostActivity.mRegisterLogin : mHostActivity.mNext;
                apptDistance = KeyboardHelper.calculateMargin(mHostActivity.getApplication(),
                        mNextObj,
                        keyBoardHeight);
            }
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) mHostActivity.mLayoutContent.getLayoutParams();
            // The margin is written only while it is zero, so repeated pop events keep the first
            // computed distance until onKeyBoardClose resets it to 0.
            if (layoutParams.topMargin == 0) {
                layoutParams.topMargin = apptDistance;
            }
            mHostActivity.mLayoutContent.setLayoutParams(layoutParams);
        }

        @Override
        public void onKeyBoardClose(int oldKeyBoardHeight) {
            //键盘关闭后的处理
            if (mHostActivity.mLayoutContent == null) {
                return;
            }
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) mHostActivity.mLayoutContent.getLayoutParams();
            final int layoutHeight = 0;
            // Params are reapplied only when the margin is not already zero, so a close event with
            // nothing to undo changes nothing.
            if (layoutParams.topMargin != layoutHeight) {
                layoutParams.topMargin = layoutHeight;
                mHostActivity.mLayoutContent.setLayoutParams(layoutParams);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        keyBoardHelper.onDestory();
    }
}
