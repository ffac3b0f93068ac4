/*
 * ProgressBar that is always indeterminate, used as a loading spinner.
 */
package com.brivitor.sdk.libcommon.uiutil.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中转圈
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        // Delegating means both constructors set indeterminate mode.
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
