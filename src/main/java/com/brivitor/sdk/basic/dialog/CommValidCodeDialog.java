/*
 * Shows an image captcha dialog: the user types the code from a picture that CaptchaImageLoader
 * fetches for a given type, and OK passes the text to a listener. The caller supplies content and
 * type through the bundle from getArgumentsBundle, which initOrRestoreState reads. inflateView
 * needs them already set, since it uses content for the prompt and type for the first load. OK
 * does not close the dialog; the caller either dismisses it or calls verifyError, which shows the
 * error look until the user types again.
 */
package com.brivitor.sdk.basic.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.basic.data.http.helper.CaptchaImageLoader;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 有图片验证码的弹出框
 */
public class CommValidCodeDialog extends BaseDialog implements View.OnClickListener {


    ImageView validCodeImage;
    TextView obtainAgainView;
    ProgressBar progressBar;
    EditText imageCodeEdit;
    TextView contentText;
    TextView cancelView;
    TextView okView;
    TextView errorHintView;
    /**
     * CONTENT_TAG and TYPE_TAG are the bundle keys shared by getArgumentsBundle and
     * initOrRestoreState.
     */
    public static final String CONTENT_TAG = "content";

    public static final String TYPE_TAG = "type";

    private DismissListener dismissListener;
    private String inputCode;
    private String content;
    private int type;
    /**
     * 校验失败后为 true，重新输入时恢复输入框样式
     */
    private boolean needRetry = false;

    /**
     * Builds the bundle that initOrRestoreState expects. A null or empty content later hides the
     * prompt text.
     */
    public Bundle getArgumentsBundle(String content,
                                     int type) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_TAG, content);
        bundle.putInt(TYPE_TAG, type);
        return bundle;
    }

    @Override
    public void initBefore() {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.basic_dialog_valid_code;
    }

    @Override
    public void initOrRestoreState(Bundle savedInstanceState) {
        // A missing type key gives getInt's default of 0, which then becomes the type passed to
        // CaptchaImageLoader.
        content = savedInstanceState.getString(CONTENT_TAG);
        type = savedInstanceState.getInt(TYPE_TAG);

    }

    @Override
    public void inflateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        validCodeImage = mRootView.findViewById(R.id.valid_code);
        obtainAgainView = mRootView.findViewById(R.id.obtain_again);
        progressBar = mRootView.findViewById(R.id.progress);
        imageCodeEdit = mRootView.findViewById(R.id.et_image_code);
        contentText = mRootView.findViewById(R.id.content);
        cancelView = mRootView.findViewById(R.id.cancel);
        okView = mRootView.findViewById(R.id.ok);
        errorHintView = mRootView.findViewById(R.id.tv_error_hint);

        validCodeImage.setOnClickListener(this);
        obtainAgainView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        // Empty content hides the prompt with INVISIBLE rather than GONE, so the layout keeps its
        // size. verifyError hides it the same way when it shows the error hint.
        if (content != null && !"".equals(content)) {
            contentText.setText(content);
        } else {
            contentText.setVisibility(View.INVISIBLE);
        }

        imageCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first non-empty edit after a failed check restores the normal look. For
                // example, emptyImageCode setting "" after verifyError leaves the red background
                // in place until a character is typed.
                if (imageCodeEdit != null && !TextUtils.isEmpty(imageCodeEdit.getText().toString())
                        && needRetry) {
                    errorHintView.setVisibility(View.INVISIBLE);
                    contentText.setVisibility(View.VISIBLE);
                    imageCodeEdit.setBackground(getContext().getResources().getDrawable(R.drawable.basic_bg_fillet_edittext_white));
                    // Clearing the flag makes later edits skip this branch until verifyError sets
                    // it again.
                    needRetry = false;
                }
            }
        });

        CaptchaImageLoader.loadImageCode(type, validCodeImage, this.progressBar, this.obtainAgainView);
    }


    @Override
    public void onClick(View v) {
        // Taps for which ClickUtil.isFastDoubleClick reports true are ignored for all four
        // buttons.
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.valid_code) {
            // Tapping the picture and tapping the retry link run the same reload. The progress bar
            // is shown, the image and retry link are hidden, then a new load starts for the same
            // type.
            progressBar.setVisibility(View.VISIBLE);
            validCodeImage.setVisibility(View.GONE);
            obtainAgainView.setVisibility(View.GONE);
            CaptchaImageLoader.loadImageCode(type, validCodeImage, this.progressBar, this.obtainAgainView);
        } else if (id == R.id.obtain_again) {
            progressBar.setVisibility(View.VISIBLE);
            validCodeImage.setVisibility(View.GONE);
            obtainAgainView.setVisibility(View.GONE);
            CaptchaImageLoader.loadImageCode(type, validCodeImage, this.progressBar, this.obtainAgainView);
        } else if (id == R.id.cancel) {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        } else if (id == R.id.ok) {
            // OK hands the typed text and the OK view to the listener and leaves the dialog open.
            // With no listener set, the tap does nothing beyond reading the text.
            inputCode = imageCodeEdit.getText().toString();
            if (okClickListener != null) {
                okClickListener.onOkClicked(inputCode, okView);
            }
        }
    }


    /**
     * Lets the caller request a new picture, for example after a failed check. The null checks
     * guard only the visibility changes; the load call runs regardless.
     */
    public void setImageCode() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (obtainAgainView != null) {
            obtainAgainView.setVisibility(View.GONE);
        }
        if (validCodeImage != null) {
            validCodeImage.setVisibility(View.GONE);
        }
        CaptchaImageLoader.loadImageCode(type, validCodeImage, this.progressBar, this.obtainAgainView);
    }

    public void emptyImageCode() {
        if (imageCodeEdit != null) {
            imageCodeEdit.setText("");
        }
    }


    /**
     * Marks a failed check. needRetry is set even when the views are not bound, so the flag does
     * not depend on the null check above.
     */
    public void verifyError() {
        if (errorHintView != null && contentText != null && imageCodeEdit != null) {
            errorHintView.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.INVISIBLE);
            imageCodeEdit.setBackground(getContext().getResources().getDrawable(R.drawable.basic_bg_fillet_edittext_red));
        }
        needRetry = true;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener runs after the base dismiss handling, for every dismissal including the
        // cancel button.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private OkClickListener okClickListener;

    public void setOkClickeListener(OkClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }


    public interface OkClickListener {

        void onOkClicked(String code, View okView);
    }

    public void setonDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {

        void onDismiss();
    }


    /**
     * Focuses the input at once but opens the keyboard only after a 1998 ms delay on a one-shot
     * Timer, which cancels itself when the task runs. If imageCodeEdit is null by then, nothing is
     * shown.
     */
    public void showSoftInput() {
        if (imageCodeEdit == null) {
            return;
        }
        imageCodeEdit.setFocusable(true);
        imageCodeEdit.setFocusableInTouchMode(true);
        imageCodeEdit.requestFocus();
        final Timer showKeyboardTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                showKeyboardTimer.cancel();
                if (imageCodeEdit == null) {
                    return;
                }
                InputMethodManager inputManager = (InputMethodManager) imageCodeEdit.getContext
                        ().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(imageCodeEdit, 0);
            }
        };
        showKeyboardTimer.schedule(task, 1998);
    }


}
