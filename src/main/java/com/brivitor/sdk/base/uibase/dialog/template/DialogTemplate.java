/*
 * Describes a content template for DialogBasic: it provides a layout id, binds views from that
 * layout's root, fills them from a DialogConfig, wires up two click listeners, and drops its view
 * references in destroy.
 */
package com.brivitor.sdk.base.uibase.dialog.template;

import android.view.View;

import com.brivitor.sdk.base.uibase.dialog.config.DialogConfig;
import com.brivitor.sdk.base.uibase.dialog.helper.DialogBasic;

/**
 * DialogBasic 的内容模板：提供布局，绑定视图，按配置设置内容和按钮
 */
public interface DialogTemplate {

    int getTemplateLayoutId();

    void bindTemplateView(View templateRootView);

    void initTemplateView(View templateRootView, DialogConfig dialogConfig);

    void initTemplateListener(DialogBasic dialogBasic, DialogBasic.DialogClickListener clickListener1,
                              DialogBasic.DialogClickListener clickListener2);

    /**
     * 弹框视图销毁时释放视图引用
     */
    void destroy();
}
