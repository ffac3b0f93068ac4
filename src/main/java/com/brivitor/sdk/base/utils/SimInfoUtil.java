/*
 * Reads the subscriber IDs of two SIM slots through a telephony content provider and hidden
 * TelephonyManager methods, caching them in a static SparseArray keyed 0 and 1, and reports
 * whether mobile data is enabled. Each getter refills the whole cache when its own entry is null
 * or empty, so a slot that yields nothing is queried again on every call. Failures inside the
 * lookups are caught and become null, -1 or false.
 */
package com.brivitor.sdk.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Method;

public final class SimInfoUtil {

    private static final SparseArray<String> subscriberIds = new SparseArray<>();

    public static String getSim0SubscriberId(Context context) {
        if (TextUtils.isEmpty(subscriberIds.get(0))) {
            cacheSubscriberIds(context.getApplicationContext());
        }
        return subscriberIds.get(0);
    }

    public static String getSim1SubscriberId(Context context) {
        if (TextUtils.isEmpty(subscriberIds.get(1))) {
            cacheSubscriberIds(context.getApplicationContext());
        }
        return subscriberIds.get(1);
    }

    private static void cacheSubscriberIds(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            int slotId0 = querySimSlotId(0, context);
            int slotId1 = querySimSlotId(1, context);

            Class<?> telephonyManagerClass = Class.forName("android.telephony.TelephonyManager");
            // Above API 21 getSubscriberId takes an int, on API 21 a long; below 21 neither branch
            // runs and the cache stays unfilled.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                Method getSubscriberId = telephonyManagerClass.getMethod("getSubscriberId", int.class);
                // A slot with no provider row, reported as -1, stores null. Both IDs are read
                // before either is stored, so if the second call throws, neither slot is updated.
                String imsi0 = slotId0 != -1 ? (String) getSubscriberId.invoke(manager, slotId0) : null;
                String imsi1 = slotId1 != -1 ? (String) getSubscriberId.invoke(manager, slotId1) : null;
                subscriberIds.put(0, imsi0);
                subscriberIds.put(1, imsi1);
            } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                Method getSubscriberId = telephonyManagerClass.getMethod("getSubscriberId", long.class);
                String imsi0 = slotId0 != -1 ? (String) getSubscriberId.invoke(manager,  Long.valueOf(slotId0)) : null;
                String imsi1 = slotId1 != -1 ? (String) getSubscriberId.invoke(manager,  Long.valueOf(slotId1)) : null;
                subscriberIds.put(0, imsi0);
                subscriberIds.put(1, imsi1);
            }
            Log.d("PhoneUtils",subscriberIds.get(0) + "_" + subscriberIds.get(1) + "_" + slotId0 + "_" + slotId1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static int querySimSlotId(int requiredSlotId, Context context) {
        // Finds the provider row whose sim_id equals the requested slot and returns its _id, or -1
        // when there is no cursor, no row or the query throws; the cursor is closed in every case.
        int slotId = -1;
        Cursor cursor = null;
        Uri uri = Uri.parse("content://telephony/siminfo");
        ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr.query(uri, new String[] { "_id", "sim_id" }, "sim_id = ?",
                new String[] { String.valueOf(requiredSlotId) }, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    slotId = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return slotId;
    }

    public static boolean isMobileDataEnabled(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getMobileDataEnabled is looked up by name on the runtime class; if it is missing or
            // the call fails, the method reports false.
            Method getMobileDataEnabledMethod = cm.getClass().getMethod("getMobileDataEnabled");
            return (boolean) getMobileDataEnabledMethod.invoke(cm);
        } catch (Exception e) {
        }
        return false;
    }

}
