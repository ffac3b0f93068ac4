/*
 * Builds a SmsCaptchBean from a JSON response, passing the needValidCode value read from the
 * response as both constructor arguments.
 */
package com.brivitor.sdk.user.util;

import com.alibaba.fastjson.JSONObject;
import com.brivitor.sdk.user.bean.SmsCaptchBean;

public final class SmsCaptchaParser {
    public static SmsCaptchBean parseSmsCaptcha(JSONObject response) {
        try {
            int needValidCode;
            // fastjson's getIntValue gives 0 when the key is absent. Any exception, such as one
            // from a null response, makes the method return null.
            needValidCode = response.getIntValue("needValidCode");
            int needValidCode1;
            needValidCode1 = response.getIntValue("needValidCode");
            return new SmsCaptchBean(needValidCode, needValidCode1);
        } catch (Exception e) {
            return null;
        }
    }
}
