/*
 * Decides, when the login screen is created, whether to launch the one-tap login flow. A
 * do-while(false) block runs a chain of checks, and each failed check logs a line and breaks out
 * early. The checks are: the stored switch equals 1, the build is not the excluded device type, a
 * SIM operator is present, and mobile data is enabled. If every check passes, a stored login type
 * of 3 launches the flow, and a type of 0 launches it only when the local database holds no users.
 */
package com.brivitor.sdk.user.biz.login.a;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.SimInfoUtil;
import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.data.DataManager;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;
import com.brivitor.sdk.user.activity.LoginActivity;
import com.brivitor.sdk.user.activity.OneLoginLoadingActivity;

import java.util.List;

public final class OneLoginPresenter2 extends BaseActBizPresenter<LoginActivity, BaseActBizModel> {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataManager manager = DataManager.instance();
        boolean shouldLaunchOneLogin = false;

        Context context = mHostActivity;
        // The switch defaults to 0, so with no stored value one-tap login is off; the cast assumes
        // an Integer was stored.
        Object object = SPUtils.get(context, "one_login_switch", Integer.valueOf(0));
        Integer switchObj = (Integer) object;
        boolean openOneLogin = (switchObj == 1);
        do {

            if (!openOneLogin) {
                Rlog.d("OneLogin", "一键登录开关已关闭");
                break;
            }

            if(AppBuildConfig.IS_RED_FINGER_DEVICE){
                Rlog.d("OneLogin", "该设备不支持一键登录");
                break;
            }
            // An empty SIM operator string is treated as no SIM card.
            if(TextUtils.isEmpty(((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator())){
                Rlog.d("OneLogin", "没有SIM卡");
                break;
            }


            if (!SimInfoUtil.isMobileDataEnabled(context)) {
                Rlog.d("OneLogin", "流量数据没有打开");
                break;
            }
            String loginType = (String) SPUtils.get(context, "login_type", "0");
            if (TextUtils.equals(loginType, "3")) {
                shouldLaunchOneLogin = true;
            } else {

                Log.d("OneLogin", "loginType" + loginType);
                List userList = manager.dbFetcher.queryUsers(context);
                Rlog.d("OneLogin", "常规登录用户数为" + userList.size());
                // Type "0" with two saved users keeps the regular login, type "0" with none
                // launches one-tap, and any other type such as "1" never launches it.
                if (TextUtils.equals(loginType, "0") && userList.size() == 0) {
                    shouldLaunchOneLogin = true;

                } else {
                    shouldLaunchOneLogin = false;

                }

            }

        } while (false);

        if (shouldLaunchOneLogin) {
            Log.d("OneLogin", "launch one login");
            // The result returns to the host activity with request code 3.
            ActivityCompat.startActivityForResult(mHostActivity,OneLoginLoadingActivity.getStartIntent(mHostActivity),3,null);
        }
    }



}
