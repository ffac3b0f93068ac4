/*
 * A slide-in page that verifies a login from a new device with an SMS code. Opening the page adds
 * its view to a parent and slides it in. Once the slide ends, it asks the callback to send an SMS.
 * The host then reports back through sendLoginSMSSuccess, sendLoginSMSFault, getImageCaptcha or
 * loginSMSError. These update the countdown, the image captcha dialog and the failure count, and
 * each one checks shown, so a report that arrives after closing only resets state. The submit
 * button hands the entered code to the callback, and it refuses once maxSmsError failures have
 * been counted.
 */
package com.brivitor.sdk.user.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.widget.VerificationCodeInputView;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.basic.dialog.CommValidCodeDialog;
import com.brivitor.sdk.libcommon.sys.DisplayUtil;
import com.brivitor.sdk.libcommon.uiutil.BaseTimeCountUtil;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;

public final class NewMachineLoginVerifyPage {
    /**
     * Submission is refused once smsError reaches this value. Only a successful SMS send or
     * closing the page resets the count.
     */
    private final int maxSmsError = 10;
    /**
     * Becomes true as soon as the slide-in starts, not when it ends, and stays true until
     * closeLoginVerifyPage runs.
     */
    public boolean shown;
    /**
     * Raised by loginSMSError even while the page is hidden, and reset to 0 by sendLoginSMSSuccess
     * and by closing the page.
     */
    public int smsError;
    public TextView tvCountDown;
    public VerificationCodeInputView vcivCode;
    public String userName;
    public String password;
    public TextView tvSmsPrompt;
    public ViewGroup parent;
    public View contentView;
    String experimentalCode;
    ImageView backButton;
    /**
     * Overlay shown while a request is in flight. Because it has a click listener, it consumes
     * taps so the views beneath cannot be used.
     */
    View clickMask;
    Button submitButton;
    ProgressBar loadingProgress;
    RelativeLayout loadingLayout;
    /**
     * May be null. Every use checks it first, so without a callback no SMS is ever requested or
     * submitted.
     */
    final VerifyCallback callback;
    private Context context;
    private CommValidCodeDialog validCodeDialog;
    /**
     * The running countdown, or null. cancelTimer stops and clears it, and each successful send
     * replaces it with a new one.
     */
    public BaseTimeCountUtil time;
    /**
     * Checks vcivCode and shown again because it runs about two seconds after being posted, and
     * the page may have closed in that time.
     */
    private final Runnable showKeyboardTask = () -> {
        if (vcivCode == null || !shown) {
            return;
        }
        InputMethodManager inputMgr;
        inputMgr = (InputMethodManager) SingletonHolder.APPLICATION.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(vcivCode, 0);
    };

    /**
     * In requestSms, an empty verifyCode asks for an SMS without an image captcha, while a typed
     * code is sent after the captcha dialog. onPageClosed is called on a real close, and also when
     * the captcha dialog is confirmed or dismissed.
     */
    public interface VerifyCallback {
        void onPageClosed();

        void requestSms(String userName, String verifyCode);

        void showImageCaptcha(CommValidCodeDialog dialog, Bundle arg);

        void submitSmsCode(String smsCode);
    }

    /**
     * Inflates the layout with no root, so the view stays unattached until openLoginVerifyPage
     * adds it. Listeners are set without null checks, so every id looked up here must exist in the
     * layout.
     */
    public NewMachineLoginVerifyPage(Context context, VerifyCallback callback) {
        this.context = context;
        this.callback = callback;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.user_layout_new_machine_login_verify, null);
        backButton = contentView.findViewById(R.id.back);
        tvSmsPrompt = contentView.findViewById(R.id.tv_sms_prompt);
        vcivCode = contentView.findViewById(R.id.vcivCode);
        tvCountDown = contentView.findViewById(R.id.tv_count_down);
        submitButton = contentView.findViewById(R.id.btn_submit);
        loadingLayout = contentView.findViewById(R.id.load_layout);
        loadingProgress = contentView.findViewById(R.id.iv_loading);
        clickMask = contentView.findViewById(R.id.all_pager_click);

        vcivCode.setOnInputListener(new VerificationCodeInputView.InputListener() {
            @Override
            public void onInputComplete(String code) {
                // Holds the code only while every cell is filled. onInputCleared resets it to
                // "", which blocks submission.
                experimentalCode = code;
                if (submitButton != null) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.basic_common_red_button_bg);
                }
            }

            @Override
            public void onInputCleared() {
                experimentalCode = "";
                if (submitButton != null) {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.basic_bg_fillet_brown);
                }
            }
        });

        backButton.setOnClickListener(v -> onBackClick(v));
        tvCountDown.setOnClickListener(v -> onResendClick(v));
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        // The empty listener makes the mask clickable, so taps on it are consumed instead of
        // passing through.
        clickMask.setOnClickListener(v -> ignoreBlankClick(v));
        //屏蔽掉点击穿透
        contentView.setOnClickListener(v -> ignoreClick(v));
    }

    public final boolean isShow() {
        return shown;
    }

    /**
     * Runs a full close first, which detaches contentView from any earlier parent. Without that,
     * adding the same view to a second parent would throw, because a view cannot have two parents.
     */
    public final void openLoginVerifyPage(ViewGroup parent, String userName, String password) {
        closeLoginVerifyPage();
        this.userName = userName;
        this.password = password;
        this.parent = parent;
        parent.addView(contentView);
        // Slides the page in from one screen width to the right to 0. The first SMS is requested
        // only in onAnimationEnd.
        ObjectAnimator g = ObjectAnimator.ofFloat(contentView, "TranslationX", DisplayUtil.getScreenWidth(SingletonHolder.APPLICATION), 0);
        g.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    showSubmitProgress();
                    callback.requestSms(
                            userName,
                            "");
                }
            }
        });
        AnimatorSet enter = new AnimatorSet();
        enter.play(g);
        enter.setDuration(300);
        g.start();
        shown = true;
    }

    /**
     * The full close runs only after the slide-out ends, so shown stays true while the page slides
     * away.
     */
    public final void closeLoginVerifyPageWithAnim() {
        ObjectAnimator g = ObjectAnimator.ofFloat(contentView, "TranslationX", 0,
                DisplayUtil.getScreenWidth(SingletonHolder.APPLICATION));
        g.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                closeLoginVerifyPage();
            }
        });
        AnimatorSet exit = new AnimatorSet();
        exit.play(g);
        exit.setDuration(300);
        g.start();
    }

    /**
     * Returns the page to its idle state: failure count, both progress overlays, timer, captcha
     * dialog, resend label, entered code and any pending keyboard request. It then notifies the
     * callback and detaches the view. parent is kept, so a repeated close still targets the same
     * container.
     */
    public final void closeLoginVerifyPage() {
        shown = false;
        smsError = 0;
        stopSubmitProgress();
        stopSMSProgress();
        cancelTimer();
        closeValidCodeDialog();
        resetTimeDown();
        if (vcivCode != null) {
            vcivCode.removeCallbacks(showKeyboardTask);
            vcivCode.clear();
        }
        if (callback != null) {
            callback.onPageClosed();
        }
        if (parent != null) {
            parent.removeView(contentView);
        }
    }

    public final void onDestroy() {
        closeLoginVerifyPage();
    }

    private static void ignoreClick(View v) {
    }

    private static void ignoreBlankClick(View v) {
    }

    private void onBackClick(View v) {
        closeLoginVerifyPageWithAnim();
    }

    /**
     * Hides the old "sent to" prompt and requests a new SMS without a captcha. The countdown is
     * restarted by sendLoginSMSSuccess, not here.
     */
    private void onResendClick(View v) {
        tvSmsPrompt.setVisibility(View.INVISIBLE);
        //重新请求登录验证码
        if (callback != null) {
            showSubmitProgress();
            callback.requestSms(
                    userName, "");
        }
    }

    private void onSubmitClick(View v) {
        //判断网络
        ConnectivityManager cm = (ConnectivityManager) SingletonHolder.APPLICATION.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Needs an active network that reports itself available; otherwise the only result is a
        // toast.
        boolean netAvailable = cm != null && cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable();
        if (!netAvailable) {
            ToastHelper.show("网络异常，请您检查网络后再重试。");
            return;
        }

        // For example, after ten loginSMSError calls smsError is 10, so every submit stops here
        // until a new SMS is sent successfully or the page closes.
        if (smsError >= maxSmsError) {
            ToastHelper.show(String.format("手机验证码次数达到%s次，请重新获取", maxSmsError));
            if (vcivCode != null) {
                vcivCode.clear();
            }
            return;
        }

        if (TextUtils.isEmpty(experimentalCode)) {
            String message = SingletonHolder.APPLICATION.getResources()
                    .getString(R.string
                            .user_must_fill_in_sms_captcha);
            ToastHelper.show(message);
            return;
        }

        //提交短信验证码
        if (callback != null) {
            // The submit overlay uses loadingProgress and the mask, which stopSubmitProgress hides
            // again. SMS requests use loadingLayout instead.
            if (loadingProgress != null) {
                clickMask.setVisibility(View.VISIBLE);
                loadingProgress.setEnabled(true);
                loadingProgress.setVisibility(View.VISIBLE);
            }
            callback.submitSmsCode(experimentalCode);
        }
    }

    /**
     * Clears the failure count, the SMS spinner, the captcha dialog and the old timer even while
     * the page is hidden. Only when shown does it display the masked number and start the
     * countdown.
     */
    public final void sendLoginSMSSuccess() {
        smsError = 0;
        stopSMSProgress();
        closeValidCodeDialog();
        cancelTimer();
        if (!shown) {
            return;
        }
        //发送验证码成功
        if (tvSmsPrompt != null) {
            tvSmsPrompt.setVisibility(View.VISIBLE);
            String phone = userName;
            if (!TextUtils.isEmpty(phone)) {
                // Keeps the first three and last four characters of an 11-character name:
                // 12345678901 becomes 123****8901. Names of any other length are shown unchanged.
                if (phone.length() == 11) {
                    phone = String.format("%s****%s", phone.substring(0, 3), phone.substring(7));
                }
            }
            tvSmsPrompt.setText(String.format("已发送验证码至%s", phone));
            tvCountDown.setTextColor(0xffc0c0c0);
            tvCountDown.setEnabled(false);
        }
        String startStr = BaseTimeCountUtil.SECOND;
        String endStr = "秒后可重新获取";
        // 60000 ms in steps of 1000 ms gives 60 one-second ticks. afFinish puts the label back
        // into the same red, enabled "resend" state that resetTimeDown sets.
        time = new BaseTimeCountUtil(startStr, endStr, tvCountDown, tvCountDown, 60000, 1000) {
            public void afFinish() {
                if (tvCountDown != null) {
                    tvCountDown.setTextColor(SingletonHolder.APPLICATION.getResources().getColor
                            (R.color.basic_color_f96d6f));
                    tvCountDown.setVisibility(View.VISIBLE);
                    tvCountDown.setEnabled(true);
                    tvCountDown.setText("重新发送");
                }
            }
        };
        time.start();
    }

    /**
     * Stops the spinner and timer and restores the resend label before the shown check, so a late
     * failure still leaves the controls ready to use. The toast appears only while the page is
     * shown.
     */
    public final void sendLoginSMSFault(String errorMsg) {
        stopSMSProgress();
        cancelTimer();
        resetTimeDown();
        if (!shown) {
            return;
        }
        ToastHelper.show(errorMsg);
    }

    /**
     * Counts the rejected code even while the page is hidden. For example, going from 9 to 10
     * shows the limit toast in place of the server message. Only the call that lands exactly on 10
     * does this; any call after that shows the message again.
     */
    public final void loginSMSError(String message) {
        stopSubmitProgress();
        smsError++;
        if (!shown) {
            return;
        }
        if (vcivCode != null) {
            vcivCode.clear();
            // The keyboard is requested about two seconds after clearing, on the UI thread.
            // Closing the page removes this pending request.
            vcivCode.removeCallbacks(showKeyboardTask);
            vcivCode.postDelayed(showKeyboardTask, 1998);
        }
        if (smsError == maxSmsError) {
            String tip = String.format("手机验证码次数达到%s次，请重新获取", maxSmsError);
            ToastHelper.show(tip);
            return;
        }
        ToastHelper.show(message);
    }

    /**
     * Dismisses the dialog only when it is showing, and keeps the reference so getImageCaptcha can
     * check its state later.
     */
    public final void closeValidCodeDialog() {
        if (validCodeDialog != null && validCodeDialog.getDialog() != null && validCodeDialog.getDialog()
                .isShowing()) {
            validCodeDialog.dismiss();
        }
    }

    /**
     * Restores the idle resend state: prompt hidden, label red, enabled and clickable. It does not
     * stop the timer, so each caller cancels the timer first.
     */
    public final void resetTimeDown() {
        if (tvSmsPrompt != null) {
            tvSmsPrompt.setVisibility(View.INVISIBLE);
            tvCountDown.setTextColor(SingletonHolder.APPLICATION.getResources().getColor(R.color
                    .basic_color_f96d6f));
            tvCountDown.setVisibility(View.VISIBLE);
            tvCountDown.setEnabled(true);
            tvCountDown.setClickable(true);
            tvCountDown.setText("重新发送");
        }
    }

    public final void cancelTimer() {
        if (time != null) {
            time.cancel();
            time = null;
        }
    }

    /**
     * When no dialog is showing, builds a new one and passes it to the host to display. When one
     * is already showing, loads a new image and marks the last entry as wrong. Spinner, timer and
     * label are reset before the shown check.
     */
    public final void getImageCaptcha() {
        stopSMSProgress();
        cancelTimer();
        resetTimeDown();
        if (!shown) {
            return;
        }
        if (validCodeDialog == null || validCodeDialog.getDialog() == null
                || !validCodeDialog.getDialog().isShowing()) {
            // 关闭验证码窗
            closeValidCodeDialog();
            // 弹出验证码窗
            validCodeDialog = new CommValidCodeDialog();
            validCodeDialog.setOkClickeListener((verifyCode, v) -> onImageCaptchaConfirm
                    (verifyCode, v));
            validCodeDialog.setonDismissListener(() -> onImageCaptchaDismiss());

            validCodeDialog.setCancelable(false);
            if (callback != null) {
                callback.showImageCaptcha(validCodeDialog,
                        validCodeDialog.getArgumentsBundle(null, 12));
            }
        } else {
            // 更新验证码图片
            validCodeDialog.setImageCode();
            // 验证码输入错误
            validCodeDialog.verifyError();
        }
        // Runs in both branches, so a new dialog and a refreshed dialog both start with empty
        // input.
        validCodeDialog.emptyImageCode();
        //显示键盘
        validCodeDialog.showSoftInput();
    }

    /**
     * An empty entry only shows a hint. Otherwise the SMS is requested again with the typed code,
     * and onPageClosed is also called.
     */
    private void onImageCaptchaConfirm(String verifyCode, View v) {
        if (TextUtils.isEmpty(verifyCode)) {
            String hint = SingletonHolder.APPLICATION.getResources()
                    .getString(R.string.user_must_fill_in_image_captcha);
            ToastHelper.show(hint);
            return;
        }

        if (callback != null) {
            showSubmitProgress();
            callback.requestSms(userName, verifyCode);
            callback.onPageClosed();
        }
    }

    /**
     * Runs only when a callback exists, and gives focus back to the page view once the dialog has
     * gone.
     */
    private void onImageCaptchaDismiss() {
        if (callback != null) {
            callback.onPageClosed();
            if (contentView != null) {
                contentView.requestFocus();
            }
        }
    }

    /**
     * Undoes the submit overlay by hiding loadingProgress and the mask; loadingLayout is left as
     * it is.
     */
    public final void stopSubmitProgress() {
        if (loadingProgress == null) {
            return;
        }
        clickMask.setVisibility(View.GONE);
        loadingProgress.setEnabled(false);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Shows loadingLayout and the mask. Its counterpart is stopSMSProgress, not
     * stopSubmitProgress.
     */
    final void showSubmitProgress() {
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        clickMask.setVisibility(View.VISIBLE);
    }

    public final void stopSMSProgress() {
        if (loadingLayout == null) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        clickMask.setVisibility(View.GONE);
    }
}
