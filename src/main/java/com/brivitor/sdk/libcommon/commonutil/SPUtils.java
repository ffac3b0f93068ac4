/*
 * Stores typed values and Java-serialized objects in one private preferences file named
 * "share_data". Every write opens its own editor and commits it with apply, which updates memory
 * at once and writes to disk in the background. Reads pick the typed getter from the type of the
 * default, so a value must be read with a default of the same type it was put with. Beans are
 * stored as Base64 text of their serialized bytes, and any failure to write or read a bean is only
 * logged.
 */
package com.brivitor.sdk.libcommon.commonutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 工具：值按类型存取，对象 Bean 序列化后以 Base64 字符串保存。
 */
public final class SPUtils {
    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "share_data";

    private SPUtils() {
    }

    /**
     * 保存数据，按 object 的类型选择存储方法
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, including Double and null, is stored as text: 2.5d becomes "2.5" and
            // null becomes "null". It must then be read back with a String default.
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * 读取数据，按默认值的类型选择读取方法
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // The typed getter throws ClassCastException when the stored type differs, for example
        // getInt on a key that was put as a String.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default of any other type, including null, returns null without reading the key.
        return null;
    }

    /**
     * 保存对象（须实现 Serializable），object 为 null 时删除该键
     */
    public static void saveBeanToPrefences(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object == null) {
            // Removing the key means a later getBeanFromPrefences on it returns null.
            editor.remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The whole object graph must be Serializable; otherwise writeObject throws, the catch
            // only logs it, and the previous value stays stored.
            oos.writeObject(object);
            oos.close();
            // Base64 turns the binary stream into text that putString can hold. The DEFAULT flag
            // adds line breaks, which decode with the same flag accepts.
            editor.putString(key, Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (Exception e) {
            Rlog.e("SPUtils", "saveBeanToPrefences: " + e.getMessage());
        }
    }

    /**
     * 读取对象，没有或读取失败时返回 null
     */
    public static Object getBeanFromPrefences(Context context, String key) {
        String value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
        // A missing or empty entry returns null before any decoding.
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            // Bad Base64, a changed class or data that is not a serialized object all fall into
            // the catch and return null. Callers must cast the result themselves.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            Rlog.e("SPUtils", "getBeanFromPrefences: " + e.getMessage());
            return null;
        }
    }
}
