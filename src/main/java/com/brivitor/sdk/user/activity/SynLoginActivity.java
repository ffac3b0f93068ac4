/*
 * Offers one-tap login with an account passed in as a serialized AccountSyncBean. It shows the
 * account's nickname and avatar and starts access-token authorization with the bean's sync token.
 * The result is routed through a SynLoginAuthCallback stored in the static field
 * AuthorizationHelper.mCallback, and that callback wraps this screen's presenter. startProgress
 * and stopProgress show and hide a spinning indicator together with a full-page view.
 * getStartIntent writes the bean under the same key that onCreate reads.
 */
package com.brivitor.sdk.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseMvpActivity2;
import com.brivitor.sdk.base.widget.roundedimageview.RoundedImageView;
import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.libcommon.commonutil.ClickUtil;
import com.brivitor.sdk.user.bean.AccountSyncBean;
import com.brivitor.sdk.user.biz.b.a.SynLoginAuthCallback;
import com.brivitor.sdk.user.biz.b.a.SynLoginPresenter;
import com.brivitor.sdk.user.helper.AuthorizationHelper;

import java.util.Arrays;
import java.util.List;

public class SynLoginActivity extends BaseMvpActivity2 implements View.OnClickListener {
    public RoundedImageView mIvUserIcon;
    public TextView mTvUserName;
    public TextView mTvSynUserLogin;
    public TextView mTvElseLogin;
    public ImageView mIvLoading;
    /**
     * A full-page view shown only while progress runs. Its clicks match no branch in onClick, so
     * tapping it does nothing.
     */
    public View mAllPagerClick;
    private Animation loadingAnimation;
    private AccountSyncBean accountSyncBean = null;
    private SynLoginPresenter authPresenter = new SynLoginPresenter();

    /**
     * The "accountSyncBean" key must match the one onCreate reads, or the screen finishes at once.
     */
    public static Intent getStartIntent(Context context,AccountSyncBean accountSyncBean){
        Intent intent = new Intent(context,SynLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountSyncBean",accountSyncBean);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public final List<? extends BaseActBizPresenter> getLifeCyclePresenters() {
        return Arrays.asList(authPresenter);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.user_activity_syn_login;
    }

    @Override
    public final void onBeforePresentersCreate(Bundle savedInstanceState) {
        super.onBeforePresentersCreate(savedInstanceState);
        mIvUserIcon = findViewById(R.id.iv_user_icon);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvSynUserLogin = findViewById(R.id.tv_syn_user_login);
        mTvElseLogin = findViewById(R.id.tv_else_login);
        mIvLoading = findViewById(R.id.iv_loading);
        mAllPagerClick = findViewById(R.id.all_pager_click);
        // The animation is loaded once and reused by each startProgress call. The linear
        // interpolator keeps the rotation speed even.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.basic_anim_repeat_circle);
        loadingAnimation.setInterpolator(new LinearInterpolator());

        mTvSynUserLogin.setOnClickListener(this);
        mTvElseLogin.setOnClickListener(this);
        mAllPagerClick.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent()!= null && getIntent().getExtras() != null){
            accountSyncBean = (AccountSyncBean) getIntent().getExtras().getSerializable("accountSyncBean");
        }

        // With no bean the screen closes, and the return keeps the lines below from dereferencing
        // null.
        if (accountSyncBean == null){
            finish();
            return;
        }
        mTvUserName.setText(accountSyncBean.getNickName());
        // The default head image is used while loading, when loading fails, and when the URL is
        // null.
        Glide.with(this)
                .load(accountSyncBean.getHeadimgurl())
                .error(R.drawable.user_icon_default_head)
                .placeholder(R.drawable.user_icon_default_head)
                .fallback(R.drawable.user_icon_default_head)
                .into(mIvUserIcon);
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastDoubleClick())
            return;
        int id = view.getId();
        if (id == R.id.tv_syn_user_login) {
            ((SynLoginActivity) authPresenter.mHostActivity).startProgress();
            // The callback is assigned before authorization starts. Because the field is static,
            // any later assignment replaces this one.
            AuthorizationHelper.mCallback = new SynLoginAuthCallback(authPresenter);
            AuthorizationHelper.accessTokenAuthorization(AppBuildConfig.CLIENT_ID, 5, "code", "", "", "",
                    accountSyncBean.getSyncToken());
        } else if (id == R.id.tv_else_login) {
            // Closes without setting a result, so the caller falls back to its other login
            // options.
            finish();
        }
    }

    /**
     * Only mIvLoading is null-checked, so mAllPagerClick is assumed to be bound already.
     */
    public void startProgress() {
        if (mIvLoading == null)
            return;
        mAllPagerClick.setVisibility(View.VISIBLE);
        mIvLoading.setEnabled(true);
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.startAnimation(loadingAnimation);
    }

    /**
     * Reverses startProgress; clearAnimation stops the rotation that startAnimation began.
     */
    public void stopProgress() {
        if (mIvLoading == null)
            return;
        mAllPagerClick.setVisibility(View.GONE);
        mIvLoading.setEnabled(false);
        mIvLoading.setVisibility(View.GONE);
        mIvLoading.clearAnimation();
    }
}
