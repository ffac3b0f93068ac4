/*
 * Shows the delete-password button only while the password field holds text, by re-checking the
 * field after every edit. It reads views through the presenter's host activity. It does nothing
 * once that activity is no longer alive or the field or button is missing.
 */
package com.brivitor.sdk.user.biz.login.account_list;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;

final class PasswordTextWatcher implements TextWatcher {

    final AccountListPresenter presenter;

    PasswordTextWatcher(AccountListPresenter presenter) {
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
        if (!LifeCycleChecker.isActivitySurvival(presenter.mHostActivity)) {
            return;
        }

        if (presenter.mHostActivity.mPasswordText == null) {
            return;
        }

        if (presenter.mHostActivity.mPasswordText != null) {
            presenter.mHostActivity.mPasswordText.getText().toString().length();
        }
        if (presenter.mHostActivity.mDeletePwd == null) {
            return;
        }
        // For example, deleting the last character leaves length 0 and hides the button, while
        // typing one character shows it.
        boolean hadPassword = presenter.mHostActivity.mPasswordText != null && presenter.mHostActivity.mPasswordText.getText().toString().length() > 0;
        presenter.mHostActivity.mDeletePwd.setVisibility(hadPassword ? View.VISIBLE : View.GONE);

    }
}
