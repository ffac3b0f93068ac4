// Stand-in for the Geetest OneLogin SDK (com.geetest.onelogin): only the members this app calls.
package com.geetest.onelogin.listener;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Listener of a token request. onResult gets {"status":200,"process_id":..,"token":..} on success,
 * otherwise a non-200 status with an "errorCode" string and a "metadata" object.
 */
public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject result);

    public void onPrivacyClick(String name, String url) {
    }

    public void onLoginButtonClick() {
    }

    public void onSwitchButtonClick() {
    }

    public void onBackButtonClick() {
    }

    public void onRequestTokenSecurityPhone(String phone) {
    }

    public void onLoginLoading() {
    }

    public void onAuthActivityCreate(Activity activity) {
    }

    public void onAuthWebActivityCreate(Activity activity) {
    }

    public void onPrivacyCheckBoxClick(boolean isChecked) {
    }
}
