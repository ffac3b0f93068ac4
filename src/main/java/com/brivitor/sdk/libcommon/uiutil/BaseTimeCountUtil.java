/*
 * CountDownTimer that writes the remaining seconds into a label and keeps a button disabled while
 * it runs, then hands completion to the subclass. The caller chooses the total time and tick
 * interval and must call start().
 */
package com.brivitor.sdk.libcommon.uiutil;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时：每秒在 countView 上显示 "startStr + 剩余秒数 + endStr"，期间 clickView 不可点；结束时调用 afFinish
 */
public abstract class BaseTimeCountUtil extends CountDownTimer {
    /**
     * 以秒计数，剩余秒数前不加文字
     */
    public static final String SECOND = "";

    private final String startStr;
    private final String endStr;
    private final TextView countView;
    private final TextView clickView;

    public BaseTimeCountUtil(String startStr, String endStr, TextView countView, TextView clickView,
                             long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.startStr = startStr;
        this.endStr = endStr;
        this.countView = countView;
        this.clickView = clickView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (clickView != null) {
            // This runs on every tick, and nothing in this class enables clickView again, so a
            // subclass's afFinish is where it is restored.
            clickView.setEnabled(false);
        }
        if (countView != null) {
            // Adding 999 rounds up to whole seconds: 60000 ms and 59001 ms both show 60, and 1 ms
            // shows 1, never 0. With endStr "s" the first label reads "60s".
            countView.setText(startStr + (millisUntilFinished + 999) / 1000 + endStr);
        }
    }

    @Override
    public void onFinish() {
        afFinish();
    }

    /**
     * 倒计时结束
     */
    public abstract void afFinish();
}
