/*
 * Handles taps on the other-login buttons. Every tap first calls
 * oneLoginUtils.dismissAuthAndLoading. It then logs and reports a stat event for the tapped id,
 * and for weixin or qq it forwards to the callback held by that OneLoginUtils.
 */
package com.brivitor.sdk.user.biz.one_login.util;

import android.view.View;

import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.helper.statistics.StatReporter;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

/**
 * 一键登录页"其他登录方式"（user_layout_other_login）的点击：关闭授权页和加载框，
 * 微信、QQ 交给 OneLoginCallback
 */
public final class OtherLoginClickListener implements View.OnClickListener {
    private final OneLoginUtils oneLoginUtils;

    public OtherLoginClickListener(OneLoginUtils oneLoginUtils) {
        this.oneLoginUtils = oneLoginUtils;
    }

    @Override
    public void onClick(View v) {
        // This runs before the id check, so a tap on any id, even one matched by no branch,
        // dismisses first.
        oneLoginUtils.dismissAuthAndLoading();
        // The callback is read at tap time and may be null. In that case the tap only logs and
        // reports its stat.
        OneLoginCallback callback = oneLoginUtils.callback;
        int id = v.getId();
        if (id == R.id.weixin) {
            Rlog.d("OneLogin", "微信登录");
            StatReporter.reportStat("click_weixin", null);
            if (callback != null) {
                callback.onWeixinLogin();
            }
        } else if (id == R.id.qq) {
            Rlog.d("OneLogin", "qq登录");
            StatReporter.reportStat("click_qq", null);
            if (callback != null) {
                callback.onQqLogin();
            }
        } else if (id == R.id.baidu) {
            // The baidu branch only logs and reports; it calls no callback method.
            Rlog.d("OneLogin", "登录");
            StatReporter.reportStat("click_baidu", null);
        }
    }
}
