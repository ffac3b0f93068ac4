/*
 * Holds the settings for a dialog made of a title, a caller-supplied content layout and two
 * buttons, on top of the window settings inherited from DialogConfig.
 */
package com.brivitor.sdk.base.uibase.dialog.config;

/**
 * CustomTemplate 的配置：标题、自定义内容布局、两个按钮
 */
public class CustomDialogConfig extends DialogConfig {
    public String title;
    public int titleColor;
    public float titleSize;
    public boolean titleBorder;

    /**
     * 内容布局 id，0 为不加载
     */
    public int customContentViewId;
    public int contentBg;

    public boolean buttonBorder;
    /**
     * Button 1 and button 2 each have their own text, size, color and background, set
     * independently.
     */
    public String btnText1;
    public float btnTextSize1;
    public int btnTextColor1;
    public int btnBg1;
    public String btnText2;
    public float btnTextSize2;
    public int btnTextColor2;
    public int btnBg2;
}
