/*
 * Gathers device, network and app facts as plain strings for reporting: network class, IP and MAC
 * address, screen size, SIM operator, total memory, version name and identifiers. Most methods are
 * standalone static lookups that log a failure and fall back to an empty string, "0", null or a
 * fixed marker. Several read the shared SingletonHolder.APPLICATION context rather than a passed
 * Context. The identifiers build on each other: getUUID combines hashes of the Android ID and
 * IMEI, and getCUID hashes both with that UUID through MD5 and appends the reversed IMEI.
 */
package com.brivitor.sdk.basic.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.SingletonHolder;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.commonutil.TimeUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class UMeng_Util {

    private static DecimalFormat decimalFormat = new DecimalFormat("#.##");


    /**
     * Codes 0 to 15 mirror the values TelephonyManager.getNetworkType reports, so getNetworkType
     * can switch directly on the raw platform result.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;

    public static final int NETWORK_TYPE_GPRS = 1;
    /**
     * 2G类型
     */
    public static final int NETWORK_TYPE_EDGE = 2;
    /**
     * 3G类型
     */
    public static final int NETWORK_TYPE_UMTS = 3;

    public static final int NETWORK_TYPE_CDMA = 4;

    /**
     * 3G类型
     */
    public static final int NETWORK_TYPE_EVDO_0 = 5;

    /**
     * 3G类型
     */
    public static final int NETWORK_TYPE_EVDO_A = 6;

    public static final int NETWORK_TYPE_1xRTT = 7;

    /**
     * 3G类型
     */
    public static final int NETWORK_TYPE_HSDPA = 8;

    public static final int NETWORK_TYPE_HSUPA = 9;
    public static final int NETWORK_TYPE_HSPA = 10;
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;
    //以下是自定义
    private static final int NETWORK_WIFI = -101;
    private static final int NETWORK_NONE = -1;
    /**
     * The class codes 1, 2 and 3 share values with GPRS, EDGE and UMTS above; they mean a class
     * only as getNetworkType's return value and in getCurrentNetworkType's switch.
     */
    private static final int NETWORK_CLASS_2G = 1;
    private static final int NETWORK_CLASS_3G = 2;
    private static final int NETWORK_CLASS_4G = 3;

    /**
     * 获取当前时间戳
     */
    public static String getTimeStamp() {
        return TimeUtil.getStringDate();
    }


    public static boolean getWifiState(Context context) {
        return AbstractNetworkHelper.isWifi(context);
    }


    /**
     * 获取当前网络状态
     */
    public static String getCurrentNetworkType() {
        // getNetworkType returns only the six values handled below, so this starting label
        // survives only through the unknown case.
        String networkClassString = "未知";

        switch (getNetworkType()) {
            case NETWORK_NONE:
                networkClassString = "无";
                break;
            case NETWORK_TYPE_UNKNOWN:
                networkClassString = "未知";
                break;
            case NETWORK_WIFI:
                networkClassString = "Wi-Fi";
                break;
            case NETWORK_CLASS_3G:
                //3g
                networkClassString = "3G";
                break;
            case NETWORK_CLASS_4G:
                //4G
                networkClassString = "4G";
                break;
            case NETWORK_CLASS_2G:
                networkClassString = "2G";
                break;
        }
        return networkClassString;
    }


    /**
     * Classifies the active connection in two steps: first a raw code (-1 for no usable
     * connection, -101 for Wi-Fi, the telephony network type for mobile, 0 for anything else),
     * then the switch below folds the mobile codes into 2G, 3G or 4G classes. Example: a mobile
     * link reporting 8 (HSDPA) returns the 3G class 2, and a telephony value above 15 returns 0.
     */
    private static int getNetworkType() {
        int netType = 0;
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) SingletonHolder.APPLICATION.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            // Without a connectivity service the raw 0 is returned directly, which is the same
            // result the switch would give.
            if (connectivityManager == null)
                return netType;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo
                    .isConnected()) {
                netType = NETWORK_NONE;
            } else {
                int nType = networkInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = NETWORK_WIFI;
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) SingletonHolder
                            .APPLICATION.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        netType = telephonyManager.getNetworkType();
                    }
                }
            }
        } catch (Exception e) {
            // An exception keeps whatever raw code was set before it was thrown, and the switch
            // below still runs on that code.
            ConsoleLogger.printMessage(e.getMessage());
        }
        switch (netType) {
            case NETWORK_WIFI:
                return NETWORK_WIFI;
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
                //2g
                return NETWORK_CLASS_2G;
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
                //3g
                return NETWORK_CLASS_3G;
            case NETWORK_TYPE_LTE:
                //4g
                return NETWORK_CLASS_4G;
            case NETWORK_NONE:
                return netType;
            default:
                return NETWORK_TYPE_UNKNOWN;
        }
    }


    /**
     * A missing package is logged and gives an empty string.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            ConsoleLogger.printMessage(e.getMessage());
        }
        return versionName;
    }


    /**
     * 获取随机数
     */
    public static String getActionId() {
        // The long and the int are added first, and only then does the empty string turn the sum
        // into text: thread CPU time 1500 ms plus random 42 gives "1542", not "150042". The random
        // part ranges from 0 to 999.
        return SystemClock.currentThreadTimeMillis() + new Random()
                .nextInt(1000) + "";
    }


    /**
     * 获取androidSDK版本
     */
    public static int getSdkInt() {

        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取手机系统版本
     * 手机系统版本	如：4.3
     */

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备品牌信息
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机当前IP	形如：192.168.0.110
     */
    public static String getIPAddress(Context context) {
        // Returns the first non-loopback IPv4 address on mobile data, or the Wi-Fi address on
        // Wi-Fi. It gives ";" when the Wi-Fi details cannot be read, and null when there is no
        // connection, when the connection is of another type, or when no mobile address is found.
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 当前使用2G/3G/4G网络
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // Loopback and IPv6 addresses are skipped; interfaces are scanned in
                            // enumeration order, so among several candidates the first one wins.
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (Exception e) {
                    ConsoleLogger.printMessage(e.getMessage());
                }
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {// 当前使用无线网络
                try {
                    WifiManager wifiManager = (WifiManager) context
                            .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = null;
                    if (wifiManager != null) {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }

                    String ipAddress = null;
                    if (wifiInfo != null) {
                        ipAddress = intIP2StringIP(wifiInfo.getIpAddress());
                    }
                    return (ipAddress == null) ? ";" : ipAddress;
                } catch (Exception e) {
                    return ";";
                }
            }
        }
        return null;
    }

    /**
     * 将获取到的int转换成string  ip地址
     */
    public static String intIP2StringIP(int ip) {
        // The lowest byte becomes the first octet and the bytes go up from there: 0x6E00A8C0 gives
        // 192.168.0.110. Masking with 0xFF removes the sign bits that >> copies in for negative
        // values.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * 获取手机分辨率
     *
     * @return 实体:宽*高*密度
     */
    public static String getMetrics(Activity act) {
        // Yields width*height*density-dpi, for example 1080*1920*480; a null activity or any
        // failure reading the display gives "0".
        DisplayMetrics dm = new DisplayMetrics();
        if (act != null) {
            try {
                act.getWindowManager().getDefaultDisplay()
                        .getMetrics(dm);
                return dm.widthPixels + "*" + dm.heightPixels + "*" + dm.densityDpi;
            } catch (Exception e) {
                return "0";
            }
        }
        return "0";

    }

    /**
     * 获取运营商信息
     */
    public static String getSimOperatorInfo(Context context) {
        if (context == null) {
            return "";
        }
        // Only a few fixed operator codes are matched to a name; any other code gives an empty
        // string, as does a null code or a null context.
        TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = manager.getSimOperator();
        if (imsi == null) {
            return "";
        }
        if ("46000".equals(imsi) || "46002".equals(imsi)) {
            // 中国移动
            return "中国移动";

        } else if ("46001".equals(imsi)) {
            // 中国联通
            return "中国联通";

        } else if ("46003".equals(imsi)) {
            // 中国电信
            return "中国电信";

        } else {
            return "";
        }
    }

    /**
     * 获得内存大小
     *
     * @return 内存大小GB，读取自 /proc/meminfo
     */
    public static String getMemoryInfo() {
        /*总运行内存*/
        String memTotalString = null;

        float memTotal = 0;
        int memUsagePercent = 0;
        try {
            // Only the first line is read. In /proc/meminfo that line is the total, laid out as a
            // label, the size in kB and a unit, so token 1 of a whitespace split is the number.
            FileReader fileReader_total = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader_total = new BufferedReader(fileReader_total,
                    8192);
            try {
                String line = bufferedReader_total.readLine();
                if (line != null) {
                    memTotalString = line.split("\\s+")[1];
                }
            } catch (Exception e) {
                ConsoleLogger.printMessage(e.getMessage());
            } finally {
                // The two readers are closed in separate try blocks, so a failure closing the
                // first is logged without skipping the second.
                try {
                    if (fileReader_total != null) {
                        fileReader_total.close();
                    }
                } catch (IOException e) {
                    ConsoleLogger.printMessage(e.getMessage());
                }
                try {
                    if (bufferedReader_total != null) {
                        bufferedReader_total.close();
                    }
                } catch (IOException e) {
                    ConsoleLogger.printMessage(e.getMessage());
                }
            }
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }

        // A token containing a colon means the split did not land on the number, so it is not
        // parsed. The kB value is divided by 1024 twice and rounded up: 3809832 kB is about 3.63
        // and gives "4GB". Any read or parse failure leaves 0 and gives "0GB".
        if (memTotalString != null && !memTotalString.contains(":")) {

            try {

                memTotal = Float.parseFloat(memTotalString) / 1024 / 1024;

                memUsagePercent = (int) Math.ceil(memTotal);

            } catch (Exception e) {

                ConsoleLogger.printMessage(e.getMessage());

            }
        }
        return "" + memUsagePercent + "GB";
    }


    /**
     * 获取MAC
     */
    public static String getMobileMAC(Context context) {
        // From API 23 (M) the MAC is read from the network interfaces, and below that from
        // WifiInfo; either path returns an empty string when nothing is found or reading fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getHeightMac();
        } else {
            return getLowerMac(context);
        }
    }

    private static String getLowerMac(Context context) {
        String macSerial = "";
        try {
            WifiManager wifiMan = (WifiManager) context
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            String ret = wifiInfo.getMacAddress();
            if (ret != null) {
                macSerial = ret;
            }
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }
        return macSerial;
    }

    private static String getHeightMac() {
        try {

            List<NetworkInterface> nilist = Collections.list(NetworkInterface.getNetworkInterfaces());
            byte[] macNumericAddress = null;
            for (NetworkInterface ni : nilist) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    macNumericAddress = ni.getHardwareAddress();
                }
                if (macNumericAddress == null || macNumericAddress.length == 0) {
                    continue;
                }
                // Each byte becomes two uppercase hex digits followed by a colon, and the last
                // colon is then removed, giving a form such as 0A:1B:2C:3D:4E:5F.
                StringBuilder mac = new StringBuilder();
                for (byte b : macNumericAddress) {
                    mac.append(String.format("%02X:", b));
                }
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                String macAddress = mac.toString();
                // Only the interface named wlan0, matched in any case, is returned; the addresses
                // of other interfaces are formatted and dropped, and when nothing matches the
                // result is an empty string.
                if ("wlan0".equalsIgnoreCase(ni.getName())) {
                    return macAddress;
                }
            }
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }

        return "";
    }


    /**
     * 获取Android ID
     */
    public static String getAndroidId() {
        // A null or empty ID becomes an empty string, so getUUID can hash the result without a
        // null check.
        String andoid_id = Settings.System.getString(SingletonHolder.APPLICATION.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(andoid_id) ? "" : andoid_id;
    }

    public static String getIMEI() {
        String IMEI = "";
        // The device ID is read only when the shared application exists, the telephony service is
        // present and READ_PHONE_STATE is granted (0 is PERMISSION_GRANTED). Each miss is logged
        // and leaves an empty string, and so does an exception.
        if (SingletonHolder.APPLICATION != null) {
            TelephonyManager telephonyManager = (TelephonyManager) SingletonHolder.APPLICATION.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    if (ContextCompat.checkSelfPermission(SingletonHolder.APPLICATION, Manifest.permission.READ_PHONE_STATE) == 0) {
                        IMEI = telephonyManager.getDeviceId();
                    } else {
                        Rlog.d("UMeng_Util_Imei", "checkSelfPermission fail");
                        Rlog.d("UMeng_Util_Imei", "checkSelfPermission:" + ContextCompat.checkSelfPermission(SingletonHolder.APPLICATION, Manifest.permission.READ_PHONE_STATE));
                    }
                } catch (Exception e) {
                    ConsoleLogger.printMessage(e.getMessage());
                }
            } else {
                Rlog.d("UMeng_Util_Imei", "telephonyManager is null");
            }
        } else {
            Rlog.d("UMeng_Util_Imei", "SingletonHolder.APPLICATION is null");
        }
        Rlog.d("UMeng_Util_Imei", "imei======" + IMEI);

        return TextUtils.isEmpty(IMEI) ? "" : IMEI;
    }

    /**
     * Uses the Android ID hash as the high 64 bits and the IMEI hash as the low 64 bits, so the
     * same two IDs give the same UUID string; each int hash is sign-extended when widened to long.
     */
    public static String getUUID() {
        // int 左移32位等于不移位
        return new UUID(getAndroidId().hashCode(),
                getIMEI().hashCode() << 32).toString();
    }

    /**
     * 获取CUID==android唯一标识CUID
     */
    public static String getCUID() {
        // getIMEI runs three times in this method (once inside getUUID), each time with its own
        // permission check and log lines. The hash input is the IMEI, the Android ID and the UUID
        // joined with no separators.
        String first = getIMEI() + getAndroidId() + getUUID();
        String cuid = MD5(first);
        String tag = getIMEI();

        StringBuilder buf = new StringBuilder();
        if (TextUtils.isEmpty(tag)) {
            buf.append("Unknown");
        } else {
            // The suffix is the IMEI reversed, or "Unknown" when the IMEI is empty: IMEI 12345
            // gives a result ending in "|54321".
            for (int i = tag.length() - 1; i >= 0; i--) {
                buf.append(tag.charAt(i));
            }
        }
        // A null MD5 result, which only happens when hashing throws, makes the whole CUID empty.
        if (cuid != null) {
            cuid = cuid + "|" + buf.toString();
        } else {
            cuid = "";
        }

        return cuid;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
     * characters; null input or any digest failure returns null.
     */
    public static String MD5(String str) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            byte[] byteArray = str.getBytes();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteArray);
            byte[] md5Bytes = md5.digest();

            // 大写十六进制
            char[] hexValue = new char[md5Bytes.length * 2];
            int k = 0;
            for (int i = 0; i < md5Bytes.length; i++) {
                byte b = md5Bytes[i];
                // The byte is promoted to a sign-extended int, but >>> 4 followed by & 0xf still
                // isolates the high nibble: byte 0xAB yields A and then B.
                hexValue[k++] = hexDigits[b >>> 4 & 0xf];
                hexValue[k++] = hexDigits[b & 0xf];
            }
            return new String(hexValue);
        } catch (Exception e) {
            return null;
        }
    }
}
