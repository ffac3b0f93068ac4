/*
 * Gives activities a shared shell of a base layout with a fragment container, an optional loading
 * overlay and a toolbar back button. Subclasses return a layout id from getMainViewLayoutId, which
 * inflateMainView places in the container, and showLoading and stopLoading toggle the overlay
 * found in onCreate.
 */
package com.brivitor.sdk.base.uibase.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitor.sdk.R;

/**
 * <pre>
 * class intro: 基础Activity，封装了一些功能和界面上的操作
 * </pre>
 */

public abstract class BaseLayoutActivity extends BaseActivity {
    private TextView mLoadTv;
    private RelativeLayout mLoadLayout;
    public FrameLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layouts are inflated by now; a screen without a loading overlay leaves both null.
        mLoadTv = findViewById(R.id.text_hint);
        mLoadLayout = findViewById(R.id.load_layout);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.base_activity_layout;
    }

    /**
     * backTitle is a view id, not text. A null or empty title keeps the layout's own text, and a
     * layout without R.id.back gets no back handler.
     */
    public final void setUpToolBar(int backTitle, String title) {
        TextView btn_back_title = findViewById(backTitle);
        if (btn_back_title != null) {
            if (!TextUtils.isEmpty(title)) {
                btn_back_title.setText(title);
            }
        }
        View btn_back = findViewById(R.id.back);
        if (btn_back != null) {
            btn_back.setOnClickListener((v) -> onBackClicked(v));
        }
    }

    /**
     * Skips onBackPressed while the activity is already finishing.
     */
    private void onBackClicked(View v) {
        if (!isFinishing()) {
            onBackPressed();
        }
    }

    /**
     * Zero means no main view, and inflateMainView then leaves the container untouched.
     */
    protected int getMainViewLayoutId() {
        return 0;
    }

    /**
     * 这里进行实际布局的绑定
     */
    @Override
    protected final void inflateMainView() {
        fragmentContainer = findViewById(R.id.fragmentContainer);
        if (getMainViewLayoutId() == 0) {
            return;
        }

        // With attachToRoot false the view takes the container's layout params, and clearing the
        // container first keeps only one main view in it. A non-zero id requires
        // R.id.fragmentContainer in the layout.
        View inflate = LayoutInflater.from(mContext).inflate(getMainViewLayoutId(), fragmentContainer, false);
        fragmentContainer.removeAllViews();
        fragmentContainer.addView(inflate);
    }

    /**
     * Passing "" clears any earlier hint text, while showLoading(null) keeps it.
     */
    public void showLoading() {
        showLoading("");
    }

    public void showLoading(String str) {
        if (str != null && mLoadTv != null) {
            mLoadTv.setText(str);
        }
        if (mLoadLayout != null) {
            mLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    public void stopLoading() {
        if (mLoadLayout != null) {
            mLoadLayout.setVisibility(View.GONE);
        }
    }
}
