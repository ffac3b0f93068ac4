/*
 * Fills the common dialog layout with a title, optional divider lines, up to two buttons and a
 * caller-supplied content view. DialogBasic drives it in this order: getTemplateLayoutId, then
 * bindTemplateView to look up the views and add the content view, then initTemplateView to style
 * them from a CustomDialogConfig, then initTemplateListener, and finally destroy. The content view
 * comes either from the constructor or from the config's layout id.
 */
package com.brivitor.sdk.base.uibase.dialog.template;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.dialog.config.CustomDialogConfig;
import com.brivitor.sdk.base.uibase.dialog.config.DialogConfig;
import com.brivitor.sdk.base.uibase.dialog.helper.DialogBasic;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;

public class CustomTemplate implements DialogTemplate {
    public View customView;

    public TextView tvTitle;//标题
    public ImageView border1;//标题下方分割线
    public ImageView border2;//按钮顶部分割线
    public Button btn01;//按钮1
    public Button btn02;//按钮2
    public FrameLayout frameLayout;//自定义内容容器

    public CustomTemplate() {
        super();
    }

    /**
     * The view is added to fl_content in bindTemplateView. Any parent it already has is removed
     * first.
     */
    public CustomTemplate(View customView) {
        this.customView = customView;
    }

    @Override
    public void bindTemplateView(View templateRootView) {
        tvTitle = templateRootView.findViewById(R.id.tv_title);
        border1 = templateRootView.findViewById(R.id.iv_border_1);
        border2 = templateRootView.findViewById(R.id.iv_border_2);
        btn01 = templateRootView.findViewById(R.id.btn_01);
        btn02 = templateRootView.findViewById(R.id.btn_02);
        frameLayout = templateRootView.findViewById(R.id.fl_content);
        // An Android view can have only one parent, so a view kept from an earlier bind, or
        // attached elsewhere, is detached before it is added.
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            frameLayout.addView(customView);
        }
    }

    @Override
    public void initTemplateView(View templateRootView, DialogConfig dialogConfig) {
        if (templateRootView == null) {
            return;
        }
        // Any other config type leaves the views as the layout defines them.
        if (dialogConfig instanceof CustomDialogConfig) {
            CustomDialogConfig customDialogConfig = (CustomDialogConfig) dialogConfig;


            // An empty or null title hides the title row instead of showing a blank one.
            if (!TextUtils.isEmpty(customDialogConfig.title)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(customDialogConfig.title);
                tvTitle.setTextColor(customDialogConfig.titleColor);
                // TextView.setTextSize(float) reads this value as sp.
                tvTitle.setTextSize(customDialogConfig.titleSize);
            } else {
                tvTitle.setVisibility(View.GONE);
            }


            border1.setVisibility(customDialogConfig.titleBorder ? View.VISIBLE : View.GONE);

            // A view given to the constructor takes precedence over customContentViewId. The
            // inflated child is kept in customView and added to frameLayout.
            if (customView == null && customDialogConfig.customContentViewId != 0) {
                customView = LayoutInflater.from(templateRootView.getContext()).inflate(customDialogConfig.customContentViewId, frameLayout, false);
                frameLayout.addView(customView);
            }

            // contentBg is a color int, unlike the button backgrounds, which are drawable resource
            // ids.
            frameLayout.setBackgroundColor(customDialogConfig.contentBg);

            border2.setVisibility(customDialogConfig.buttonBorder ? View.VISIBLE : View.GONE);

            // Each button is shown only when its text is non-empty, so a config with both texts
            // empty shows no buttons.
            if (!TextUtils.isEmpty(customDialogConfig.btnText1)) {
                btn01.setVisibility(View.VISIBLE);
                btn01.setText(customDialogConfig.btnText1);
                btn01.setTextSize(customDialogConfig.btnTextSize1);
                btn01.setTextColor(customDialogConfig.btnTextColor1);
                btn01.setBackground(templateRootView.getResources().getDrawable(customDialogConfig.btnBg1));
            } else {
                btn01.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(customDialogConfig.btnText2)) {
                btn02.setVisibility(View.VISIBLE);
                btn02.setText(customDialogConfig.btnText2);
                btn02.setTextSize(customDialogConfig.btnTextSize2);
                btn02.setTextColor(customDialogConfig.btnTextColor2);
                btn02.setBackground(templateRootView.getResources().getDrawable(customDialogConfig.btnBg2));
            } else {
                btn02.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Listeners are set only for non-null arguments, so a button without one keeps whatever click
     * handling the layout gives it.
     */
    @Override
    public void initTemplateListener(DialogBasic dialogBasic, DialogBasic.DialogClickListener clickListener1, DialogBasic.DialogClickListener clickListener2) {
        if (clickListener1 != null) {
            btn01.setOnClickListener((v) -> handleButton1Click(clickListener1, dialogBasic, v));
        }
        if (clickListener2 != null) {
            btn02.setOnClickListener((v) -> handleButton2Click(clickListener2, dialogBasic, v));
        }
    }

    /**
     * Taps that ClickUtil reports as a fast repeat are dropped.
     */
    private static void handleButton1Click(DialogBasic.DialogClickListener clickListener1, DialogBasic dialogBasic, View view) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
    }

    /**
     * The same fast-repeat guard applies as for the first button.
     */
    private static void handleButton2Click(DialogBasic.DialogClickListener clickListener2, DialogBasic dialogBasic, View view) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
    }

    @Override
    public int getTemplateLayoutId() {
        return R.layout.base_dialog_common_custom;
    }

    /**
     * Releases the looked-up views but keeps customView. A rebuilt view tree therefore gets the
     * same content view, which bindTemplateView detaches from its old parent and initTemplateView
     * does not inflate again.
     */
    @Override
    public void destroy() {
        tvTitle = null;
        border1 = null;
        border2 = null;
        btn01 = null;
        btn02 = null;
        frameLayout = null;
    }
}
