/*
 * When the presenter is created, it looks for sync-login data on the device and, if it finds any,
 * asks the model to check it with the server. The flow runs only when
 * AppBuildConfig.IS_RED_FINGER_DEVICE is true and the external storage read permission is held. It
 * reads a JSON file at a fixed path, strips whitespace and passes sessionId and padCode to the
 * model. Without the permission it asks once; a grant reruns the load with isShowPermission false,
 * so the load cannot request the permission again.
 */
package com.brivitor.sdk.user.biz.login.sync;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizModel;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseActBizPresenter;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.helper.PermissionRequester;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

public final class SyncLoginPresenter extends BaseActBizPresenter {

    private final static String TAG = "SynLoginPresenter";

    @Override
    public BaseActBizModel getBizModel() {
        // Supplies the model that loadSyncInfo casts mModel to.
        return new SyncLoginModel();
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        loadSyncInfo(true);
    }

    /**
     * 读取同步登录信息
     *
     * @param isShowPermission 是否需要请求读取权限
     */
    private void loadSyncInfo(Boolean isShowPermission) {
        if (!AppBuildConfig.IS_RED_FINGER_DEVICE) {
            Rlog.d(TAG, "非云手机，无需同步登录");
            return;
        }
        // Without the permission nothing is read; only the first call may trigger a request.
        if (!hasStoragePermission(mHostActivity)) {
            if (isShowPermission) {
                Rlog.d(TAG, "无读取权限，请求权限");
                requestStoragePermission();
            }
            return;
        }
        String jsonData;
        // 读取同步信息状态文件 /data/vminfo.json
        jsonData = readFileText("/data/vminfo.json");
        if (TextUtils.isEmpty(jsonData)) {
            Rlog.d(TAG, "读取同步信息为空，无同步登录");
            return;
        }
        Rlog.d(TAG, "获取本地文件vminfo 数据" + jsonData);
        try {
            // Removes every space and line break, including those inside string values; for
            // example {"sessionId": "a b"} becomes {"sessionId":"ab"} before parsing.
            jsonData = jsonData.replace(" ", "").replace("\n", "").replace("\r", "");
            JSONObject jsonObject = new JSONObject(jsonData);
            // getString throws when a key is missing, which lands in the catch below and ends the
            // flow with a log line.
            String sessionId = jsonObject.getString("sessionId");
            String padCode = jsonObject.getString("padCode");
            // Both values must be non-empty before any request is sent.
            if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(padCode)) {
                ((SyncLoginModel) mModel).checkAccountSync(sessionId, padCode);
            }
        } catch (Exception e) {
            Rlog.d(TAG, "数据异常，无同步登录");
            ConsoleLogger.printMessage(e.getMessage());
        }
    }

    /**
     * 申请手机存储权限
     */
    private void requestStoragePermission() {
        PermissionRequester permissionRequester = new PermissionRequester(mHostActivity, new PermissionRequester.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Rlog.d(TAG, "请求权限成功");
                // Passes false so that, if the check still fails after a grant, no second request
                // is made.
                loadSyncInfo(false);
            }

            @Override
            public void onPermissionDenied() {
                Rlog.d(TAG, "无读取权限，请求失败");
            }
        });
        permissionRequester.requestPermissions();
    }

    /**
     * 读取指定文件中的所有数据
     *
     * @param filePath 绝对路径
     * @return 读取文件的转换为字符串文本
     */
    private static String readFileText(String filePath) {
        FileInputStream in = null;
        // Stays "" on any failure, which loadSyncInfo treats as having no sync data.
        String json = "";
        try {
            File file = new File(filePath);
            in = new FileInputStream(file);
            // The buffer is sized by available() and filled by a single read call, then decoded as
            // UTF-8.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            json = StringHelper.getString(buffer, "UTF-8");
        } catch (Exception e) {
            ConsoleLogger.printMessage( e.getMessage());
        } finally {
            // Closing in finally releases the stream even when reading fails.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ConsoleLogger.printMessage( e.getMessage());
                }
            }
        }
        return json;
    }

    /**
     * 检查读取权限
     *
     * @param context 上下文
     * @return true 表示有权限，false 表示无权限
     */
    private static boolean hasStoragePermission(Context context) {
        // Only READ_EXTERNAL_STORAGE is checked.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 记录同步账号登录状态的校验结果
     */
    public static void verifySyncLoginStatus(String message) {
        // Only logs; the model calls it on error and maintenance replies.
        Rlog.d(TAG, " 校验同步示例账号登录状态" + message);
    }
}
