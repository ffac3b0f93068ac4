/*
 * Fills the common message dialog layout from a MessageDialogConfig with an optional title, a
 * scrollable text body, optional divider lines and up to two buttons. DialogBasic drives it by
 * getting the layout id, then calling bindTemplateView to look up the views, initTemplateView to
 * style them, initTemplateListener to wire the buttons, and destroy to release the views.
 */
package com.brivitor.sdk.base.uibase.dialog.template;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.dialog.config.DialogConfig;
import com.brivitor.sdk.base.uibase.dialog.config.MessageDialogConfig;
import com.brivitor.sdk.base.uibase.dialog.helper.DialogBasic;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;

public class MessageTemplate implements DialogTemplate {
    public TextView tvTitle;//标题
    public TextView tvContent;//内容
    public ImageView border1;//标题下方分割线
    public ImageView border2;//按钮顶部分割线
    public Button btn01;//按钮1
    public Button btn02;//按钮2
    public ScrollView svContent;//内容容器

    @Override
    public void bindTemplateView(View templateRootView) {
        tvTitle = templateRootView.findViewById(R.id.tv_title);
        border1 = templateRootView.findViewById(R.id.iv_border_1);
        border2 = templateRootView.findViewById(R.id.iv_border_2);
        tvContent = templateRootView.findViewById(R.id.tv_content);
        btn01 = templateRootView.findViewById(R.id.btn_01);
        btn02 = templateRootView.findViewById(R.id.btn_02);
        svContent = templateRootView.findViewById(R.id.sv_content);
    }

    @Override
    public void initTemplateView(View templateRootView, DialogConfig dialogConfig) {
        if (templateRootView == null) {
            return;
        }
        // Any other config type leaves the views as the layout defines them.
        if (dialogConfig instanceof MessageDialogConfig) {
            MessageDialogConfig messageDialogConfig = (MessageDialogConfig) dialogConfig;


            // An empty or null title hides the title row.
            if (!TextUtils.isEmpty(messageDialogConfig.title)) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(messageDialogConfig.title);
                tvTitle.setTextColor(messageDialogConfig.titleColor);
                tvTitle.setTextSize(messageDialogConfig.titleSize);
            } else {
                tvTitle.setVisibility(View.GONE);
            }


            border1.setVisibility(messageDialogConfig.titleBorder ? View.VISIBLE : View.GONE);


            // The body is never hidden here, and empty content just leaves it blank.
            tvContent.setText(messageDialogConfig.content);

            tvContent.setTextColor(messageDialogConfig.contentColor);

            tvContent.setTextSize(messageDialogConfig.contentSize);

            tvContent.setLineSpacing(messageDialogConfig.contentLineSpacingAdd,messageDialogConfig.contentLineSpacingMul);

            // contentGravity is passed straight to TextView.setGravity, so it takes Gravity flags.
            tvContent.setGravity(messageDialogConfig.contentGravity);
            // The scroll container carries the body's background color.
            svContent.setBackgroundColor(messageDialogConfig.contentBg);

            border2.setVisibility(messageDialogConfig.buttonBorder ? View.VISIBLE : View.GONE);

            // Each button is shown only when its text is non-empty, and its background is a
            // drawable resource id.
            if (!TextUtils.isEmpty(messageDialogConfig.btnText1)) {
                btn01.setVisibility(View.VISIBLE);
                btn01.setText(messageDialogConfig.btnText1);
                btn01.setTextSize(messageDialogConfig.btnTextSize1);
                btn01.setTextColor(messageDialogConfig.btnTextColor1);
                btn01.setBackground(templateRootView.getResources().getDrawable(messageDialogConfig.btnBg1));
            } else {
                btn01.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(messageDialogConfig.btnText2)) {
                btn02.setVisibility(View.VISIBLE);
                btn02.setText(messageDialogConfig.btnText2);
                btn02.setTextSize(messageDialogConfig.btnTextSize2);
                btn02.setTextColor(messageDialogConfig.btnTextColor2);
                btn02.setBackground(templateRootView.getResources().getDrawable(messageDialogConfig.btnBg2));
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

    /**
     * Drops every view reference so the template holds nothing from a destroyed dialog view, which
     * means bindTemplateView must run again before reuse.
     */
    @Override
    public void destroy() {
        tvTitle = null;
        tvContent = null;
        border1 = null;
        border2 = null;
        btn01 = null;
        btn02 = null;
        svContent = null;
    }

    @Override
    public int getTemplateLayoutId() {
        return R.layout.base_dialog_common_message;
    }
}
