/*
 * Shows a two-button confirm dialog whose title, message and button labels come from the bundle
 * built by getArgumentsBundle; 确定 and 取消 are used when a label is empty. isNeedTitle, isNeedCancel
 * and isContentCenter store a flag and apply it at once if the views exist. onActivityCreated
 * applies the same flags again, so they also work when called before the view is created. Either
 * button dismisses the dialog first and then calls its listener. A static DialogisShow flag,
 * shared by all instances, is cleared on every dismissal.
 */
package com.brivitor.sdk.basic.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

/**
 *  拥有双按钮的弹框
 */
public class NewCommonDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These bundle keys are written by getArgumentsBundle and read back in onActivityCreated.
     * onCreate and onDestroyView also use TITLE_TAG and CONTENT_TAG.
     */
    public static final String TITLE_TAG = "title";
    public static final String CONTENT_TAG = "content";
    public static final String OK_BUTTON = "OK_BUTTON";
    public static final String CANCEL_BUTTON = "CANCEL_BUTTON";

    TextView titleView;
    TextView contentView;
    TextView cancelView;
    TextView okView;

    private OkClickListener okListener;
    private DismissListener dismissListener;
    private CancelClickListener cancelListener;
    private boolean cancelable = true;
    private boolean contentCenter = false;
    private boolean needCancel = true;
    private boolean needTitle = true;
    /**
     * Static, so one value covers every instance. The class itself only clears it; true can come
     * only through setDialogisShow.
     */
    public static boolean DialogisShow = false;
    private String title;
    private String content;
    private String okText;
    private String cancelText;


    public static boolean isDialogisShow() {
        return DialogisShow;
    }

    public static void setDialogisShow(boolean dialogisShow) {
        DialogisShow = dialogisShow;
    }

    public Bundle getArgumentsBundle(String title,
                                     String content,
                                     String okText,
                                     String cancelText
    ) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_TAG, title);
        bundle.putString(CONTENT_TAG, content);
        bundle.putString(OK_BUTTON, okText);
        bundle.putString(CANCEL_BUTTON, cancelText);
        return bundle;
    }

    /**
     * Passing false only records the flag; a centre gravity already applied to the content view is
     * not undone.
     */
    public void isContentCenter(boolean contentCenter) {
        this.contentCenter = contentCenter;
        if (contentCenter) {
            if (contentView != null) {
                contentView.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Without a title, the content view takes the top background drawable in place of the hidden
     * title.
     */
    public void isNeedTitle(boolean needTitle) {
        this.needTitle = needTitle;
        if (!needTitle) {
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (contentView != null) {
                contentView.setBackground(mActivity.getResources().getDrawable(R.drawable.basic_bg_fillet_new_common_dialog_top));
            }

        }
    }

    /**
     * Without cancel, the OK button takes the bottom background drawable and becomes the only
     * visible button.
     */
    public void isNeedCancel(boolean needCancel) {
        this.needCancel = needCancel;
        if (!needCancel) {
            if (cancelView != null) {
                cancelView.setVisibility(View.GONE);
            }
            if (okView != null) {
                okView.setBackground(mActivity.getResources().getDrawable(R.drawable.basic_bg_fillet_new_common_dialog_bottom));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps its fields and listeners across activity recreation. It is
        // set before super.onCreate runs.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        // Restores the title and content saved earlier. When arguments are present,
        // onActivityCreated replaces these values again.
        if (savedInstanceState != null) {
            cancelable = savedInstanceState.getBoolean("isCancel", true);
            content = savedInstanceState.getString(CONTENT_TAG);
            title = savedInstanceState.getString(TITLE_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("isCheck", cancelable);
            outState.putString(TITLE_TAG, title);
            outState.putString(CONTENT_TAG, content);
        }
    }

    @Override
    public void initBefore() {

        // requestWindowFeature takes effect only before the dialog's content is set, so it is
        // called here. The transparent background and wrap-content width let the layout's own
        // shape and size show.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.basic_dialog_new_common;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Both onDismiss and dismiss clear the flag, so it is reset whether the dialog is closed
        // by code or by the system.
        DialogisShow = false;
    }

    @Override
    public void dismiss() {
        DialogisShow = false;
        super.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments override the state restored in onCreate. Because onDestroyView writes title
        // and content back into this same bundle, a recreated view reads the last values.
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString(TITLE_TAG);
            content = arguments.getString(CONTENT_TAG);
            okText = arguments.getString(OK_BUTTON);
            cancelText = arguments.getString(CANCEL_BUTTON);
        }

        titleView.setText(title);
        if (!needTitle) {
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (contentView != null) {
                contentView.setBackground(mActivity.getResources().getDrawable(R.drawable.basic_bg_fillet_new_common_dialog_top));
            }

        }
        if (contentView != null) {
            contentView.setText(content);
        }
        // TextUtils.isEmpty treats null as empty, so a missing label also falls back; for example,
        // a null okText shows 确定.
        if (TextUtils.isEmpty(okText)) {
            okView.setText("确定");
        } else {
            okView.setText(okText);
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setText("取消");
        } else {
            cancelView.setText(cancelText);
        }

        if (contentCenter) {
            contentView.setGravity(Gravity.CENTER);
        }
        if (!needCancel) {
            if (cancelView != null) {
                cancelView.setVisibility(View.GONE);
            }
            if (okView != null) {
                okView.setBackground(mActivity.getResources().getDrawable(R.drawable.basic_bg_fillet_new_common_dialog_bottom));
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Writes the current title, content and cancelable into the arguments bundle before the
        // view is destroyed. The next onActivityCreated on this retained instance then sees them.
        Bundle savedInstanceState = getArguments();
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("isCancel", cancelable);
            savedInstanceState.putString(TITLE_TAG, title);
            savedInstanceState.putString(CONTENT_TAG, content);
        }
        super.onDestroyView();
    }

    @Override
    public void initOrRestoreState(Bundle savedInstanceState) {

    }

    public interface OkClickListener {

        void onOkClicked();
    }

    public interface DismissListener {


    }

    public void setOkClickeListener(OkClickListener okListener) {
        this.okListener = okListener;
    }

    public void setonDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setonCancelClickedListener(CancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each button checks the fast-double-click guard itself. Dismiss runs before the listener,
        // so a listener that opens another dialog does so while this one is closing.
        if (id == R.id.cancel) {
            if (ClickUtil.isFastDoubleClick()) {
                return;
            }
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            if (cancelListener != null) {
                cancelListener.onCancelClicked();
            }
        } else if (id == R.id.ok) {
            if (ClickUtil.isFastDoubleClick()) {
                return;
            }
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            if (okListener != null) {
                okListener.onOkClicked();
            }
        }
    }

    public interface CancelClickListener {

        void onCancelClicked();

    }

    /**
     * Dismisses only while attached to an activity; when detached, the call does nothing.
     */
    @Override
    public void requestComplete() {
        if (getActivity() != null) {
            this.dismiss();
        }
    }

    @Override
    public void inflateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Only the two buttons get click handlers; title and content are filled later in
        // onActivityCreated.
        titleView = mRootView.findViewById(R.id.title_content);
        contentView = mRootView.findViewById(R.id.msg_content);
        cancelView = mRootView.findViewById(R.id.cancel);
        okView = mRootView.findViewById(R.id.ok);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }
}
