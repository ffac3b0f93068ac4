/*
 * Holds the login activity it is given at construction in a private field.
 */
package com.brivitor.sdk.user.biz.login.login_third_party_account.holder;

import com.brivitor.sdk.user.activity.LoginActivity;

public final class ActivityHolder {

    private LoginActivity loginActivity;

    public ActivityHolder(LoginActivity activity) {
        loginActivity = activity;
    }
}
