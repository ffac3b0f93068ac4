/*
 * Window settings shared by every dialog config subclass: cancelable defaults to true and width
 * and height default to WRAP_CONTENT, while the other fields start at 0; being Serializable,
 * instances can be stored as serializable values.
 */
package com.brivitor.sdk.base.uibase.dialog.config;

import android.view.WindowManager;

import java.io.Serializable;

/**
 * DialogBasic 的窗口配置
 */
public class DialogConfig implements Serializable {
    public boolean cancelable = true;
    /**
     * 背景 drawable id，0 为不设置
     */
    public int dialogBackground;
    /**
     * DialogBasic.DIALOG_GRAVITY_CENTER 或 DIALOG_GRAVITY_BOTTOM
     */
    public int dialogGravity;
    public int dialogWidth = WindowManager.LayoutParams.WRAP_CONTENT;
    public int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
}
