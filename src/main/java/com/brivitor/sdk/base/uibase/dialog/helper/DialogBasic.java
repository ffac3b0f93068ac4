/*
 * Shows a dialog whose look comes from a serializable DialogConfig and whose views come from a
 * DialogTemplate. The config travels in both the arguments and the saved state under PARAM_TAG.
 * The template supplies the layout id, then binds, fills and wires its views from the config and
 * the two click listeners, and releases them when the view is destroyed.
 */
package com.brivitor.sdk.base.uibase.dialog.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.dialog.config.DialogConfig;
import com.brivitor.sdk.base.uibase.dialog.template.DialogTemplate;
import com.brivitor.sdk.libcommon.uiutil.BaseDialog;

/**
 * <pre>
 *     desc  : 一个是支持配置后自动装配行为的Dialog
 * </pre>
 */

public class DialogBasic<T extends DialogTemplate> extends BaseDialog {
    public static final int DIALOG_GRAVITY_CENTER = 1;
    public static final int DIALOG_GRAVITY_BOTTOM = 2;
    /**
     * Bundle key for the DialogConfig, used in both the arguments and the saved state.
     */
    public static final String PARAM_TAG = "PARAM";

    private DialogConfig config;
    private T template;
    private OnTemplateLoadCompleteListener<T> templateLoadListener;
    private DialogClickListener clickListener1;
    private DialogClickListener clickListener2;

    public void setOnTemplateLoadCompleteListener(OnTemplateLoadCompleteListener<T> l) {
        templateLoadListener = l;
    }

    public void setClickListener1(DialogClickListener l) {
        clickListener1 = l;
    }

    public void setClickListener2(DialogClickListener l) {
        clickListener2 = l;
    }

    DialogBasic() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfig(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PARAM_TAG, config);
    }

    /**
     * Arguments are read after the saved state loaded in onCreate, so when present they replace
     * it. Config must be non-null by this point, since cancelable is read from it.
     */
    @Override
    public void initBefore() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadConfig(getArguments());
        setCancelable(config.cancelable);
    }

    /**
     * Without a template the dialog dismisses itself and reports layout id 0.
     */
    @Override
    public int getContentLayoutId() {
        if (template == null) {
            dismiss();
            return 0;
        }
        return template.getTemplateLayoutId();
    }

    @Override
    public void inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A background of 0 keeps the layout's own background; any other value is a drawable
        // resource id.
        if (config.dialogBackground != 0) {
            mRootView.setBackground(getResources().getDrawable(config.dialogBackground));
        }
        if (template != null) {
            // The order matters, because initTemplateView and initTemplateListener use the view
            // fields that bindTemplateView looks up.
            template.bindTemplateView(mRootView);
            template.initTemplateView(mRootView, config);
            template.initTemplateListener(this, clickListener1, clickListener2);
            if (templateLoadListener != null) ;
        } else {
            dismiss();
        }
    }

    @Override
    public void initOrRestoreState(Bundle savedInstanceState) {
        loadConfig(savedInstanceState);
    }

    @Override
    public void setWindow() {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // The transparent window background lets only the template layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = config.dialogWidth;
        layoutParams.height = config.dialogHeight;
        // Only DIALOG_GRAVITY_BOTTOM changes placement and adds the bottom animation.
        // DIALOG_GRAVITY_CENTER and any other value keep the window's default gravity.
        if (config.dialogGravity == DIALOG_GRAVITY_BOTTOM) {
            layoutParams.gravity = Gravity.BOTTOM;
            window.setWindowAnimations(R.style.base_style_anim_dialog_bottom);
        }
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (template != null) {
            template.destroy();
        }
    }

    /**
     * A null bundle leaves the current config unchanged.
     */
    private void loadConfig(Bundle bundle) {
        if (bundle != null) {
            config = (DialogConfig) bundle.getSerializable(PARAM_TAG);
        }
    }

    public interface OnTemplateLoadCompleteListener<T extends DialogTemplate> {

    }

    public interface DialogClickListener {

    }
}
