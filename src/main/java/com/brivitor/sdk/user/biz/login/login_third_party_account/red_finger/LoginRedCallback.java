/*
 * Launches the companion client's authorization activity and reports whether the launch happened.
 */
package com.brivitor.sdk.user.biz.login.login_third_party_account.red_finger;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;
import com.brivitor.sdk.user.activity.LoginActivity;

import java.util.List;

public final class LoginRedCallback {

    public LoginActivity loginActivity;

    public LoginRedCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * Builds an explicit intent for the client's authorization activity and first asks the package
     * manager whether it resolves. If at least one activity matches, it adds the client id and
     * this app's package id, starts it for result with request code 19418 for the presenter's
     * onActivityResult, and returns true. Otherwise it shows a toast and returns false.
     */
    public boolean onJumpThirdLogin() {
        Intent intent = new Intent("com.brivitor.app.thridpartylogin");
        intent.setComponent(new ComponentName("com.brivitor.app", "com.brivitor.user.activity.LoginAuthorizationActivity"));
        List<ResolveInfo> list = loginActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            intent.putExtra("clientId", AppBuildConfig.CLIENT_ID);
            intent.putExtra("fromPkg", AppBuildConfig.APPLICATION_ID);
            loginActivity.startActivityForResult(intent, 19418);
            return true;
        } else {
            ToastHelper.show("未安装示例客户端");
            return false;
        }
    }
}
