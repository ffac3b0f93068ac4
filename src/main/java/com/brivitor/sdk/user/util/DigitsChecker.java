/*
 * Tells whether a string consists only of the digits 0 to 9.
 */
package com.brivitor.sdk.user.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DigitsChecker {
    public static boolean isDigits(String info) {
        // Null or empty returns false, since [0-9]* alone would match "". For example, "007" gives
        // true and "-1" gives false.
        if (TextUtils.isEmpty(info)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(info);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
