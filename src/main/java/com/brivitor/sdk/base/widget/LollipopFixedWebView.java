/*
 * A WebView whose constructors replace the given Context, on API 21 and 22 only, with a new one
 * from createConfigurationContext; on every other API level the caller's Context is passed through
 * unchanged.
 */
package com.brivitor.sdk.base.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Android 5.0/5.1 上用 AppCompat 的 Context 创建 WebView 会崩溃，这两个版本改用独立配置的 Context
 */
public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context));
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On these two levels the WebView is built on a fresh Context from
            // createConfigurationContext, not on the caller's own context object.
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
