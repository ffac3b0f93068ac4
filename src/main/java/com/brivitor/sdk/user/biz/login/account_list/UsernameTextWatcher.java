/*
 * Reacts to each username edit by refreshing the presenter's login button and clearing the
 * password when the username length changes away from 11. The presenter attaches it only after
 * prefilling the fields.
 */
package com.brivitor.sdk.user.biz.login.account_list;

import android.text.Editable;
import android.text.TextWatcher;

import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;

final class UsernameTextWatcher implements TextWatcher {

    final AccountListPresenter presenter;

    UsernameTextWatcher(AccountListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs before the liveness check below because updateLoginButton performs its own
        // check.
        presenter.updateLoginButton();
        // clear the password whenever the username is not 11 characters long
        if (!LifeCycleChecker.isActivitySurvival(presenter.mHostActivity)) {
            return;
        }
        // For example, a 10-character name clears the password, while exactly 11 characters leave
        // it in place.
        if (presenter.mHostActivity.mUsernameText.length() != 11) {
            if (presenter.mHostActivity.mPasswordText != null) {
                presenter.mHostActivity.mPasswordText.setText("");
                Rlog.d("Login", "user password cleared afterTextChanged");
            }
        }
    }
}
