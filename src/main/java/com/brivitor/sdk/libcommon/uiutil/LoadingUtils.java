/*
 * Toggles a loading overlay. starLoad sets the message, shows the spinner and overlay and hides
 * the content. successLoad hides the overlay, shows the content and then calls the subclass's
 * onSuccess. Every view may be null and is skipped if so, and defaultText covers an empty message.
 */
package com.brivitor.sdk.libcommon.uiutil;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * 加载中遮罩：starLoad 显示遮罩和提示文字，successLoad 隐藏遮罩后回调 onSuccess
 */
public abstract class LoadingUtils {
    private final View loadLayout;
    private final View contentView;
    private final TextView loadText;
    private final View loadingView;
    private final String defaultText;

    /**
     * @param loadLayout  遮罩
     * @param contentView 加载时隐藏的内容，可为空
     * @param loadText    提示文字
     * @param loadingView 转圈
     * @param defaultText starLoad 传入空文字时显示的文字
     */
    public LoadingUtils(View loadLayout, View contentView, TextView loadText, View loadingView, String defaultText) {
        this.loadLayout = loadLayout;
        this.contentView = contentView;
        this.loadText = loadText;
        this.loadingView = loadingView;
        this.defaultText = defaultText;
    }

    public void starLoad(String message) {
        if (loadText != null) {
            // A null or empty message shows defaultText instead.
            loadText.setText(TextUtils.isEmpty(message) ? defaultText : message);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (loadLayout != null) {
            loadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * successLoad does not change loadingView's visibility and does not require starLoad to have
     * run first.
     */
    public void successLoad() {
        if (loadLayout != null) {
            loadLayout.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        // onSuccess is called after the views are restored, so a subclass sees the content already
        // visible.
        onSuccess();
    }

    /**
     * 加载结束
     */
    public abstract void onSuccess();
}
