/*
 * Wraps SPUtils for shared-preference reads and writes, guarding each call against a null Context.
 * In that case writes and bean clears do nothing, and reads log the case and hand back the
 * caller's default.
 */
package com.brivitor.sdk.basic.data.sp;

import android.content.Context;

import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.SPUtils;

public final class SpStore {

    /**
     * 保存键值
     *
     * @param context 上下文
     * @param key     键值
     * @param object  对象
     */
    public static void put(Context context, String key, Object object) {
        if (context == null) {
            return;
        }
        SPUtils.put(context, key, object);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        if (context == null) {
            Rlog.d("sputil", "context=null");
            return defaultObject;
        }
        return SPUtils.get(context, key, defaultObject);
    }

    /**
     * 删除对象
     */
    public static void clearBean(Context context, String tag) {
        if (context == null) {
            return;
        }
        // A bean is cleared by saving null under its tag rather than by removing the key.
        SPUtils.saveBeanToPrefences(context, tag, null);
    }

}
