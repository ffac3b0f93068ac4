/*
 * Holds the settings for a dialog with a title, a plain text message and two buttons, adding text
 * color, size, line spacing, gravity and background fields to the inherited window settings.
 */
package com.brivitor.sdk.base.uibase.dialog.config;

/**
 * MessageTemplate 的配置：标题、文字内容、两个按钮
 */
public class MessageDialogConfig extends DialogConfig {
    public String title;
    public int titleColor;
    public float titleSize;
    public boolean titleBorder;

    public String content;
    public int contentColor;
    public float contentSize;
    public float contentLineSpacingAdd;
    /**
     * Defaults to 1.0 rather than 0 like the other numeric fields, so an unset multiplier stays
     * neutral instead of zero.
     */
    public float contentLineSpacingMul = 1.0f;
    public int contentGravity;
    public int contentBg;

    public boolean buttonBorder;
    public String btnText1;
    public float btnTextSize1;
    public int btnTextColor1;
    public int btnBg1;
    public String btnText2;
    public float btnTextSize2;
    public int btnTextColor2;
    public int btnBg2;
}
