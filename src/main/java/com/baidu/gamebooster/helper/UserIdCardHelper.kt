/*
 * Checks whether the logged-in user has real-name identity data and caches a positive result per
 * user in shared preferences. A cached flag short-circuits the check. Otherwise a request is
 * signed from appKey, times, cuid and accessToken plus a secret, then sent through BoosterEngine.
 * Only a success code with a non-empty idCard and idCardName is stored and returns true.
 */
package com.baidu.gamebooster.helper

import android.content.Context
import android.text.TextUtils

import com.baidu.gamebooster.G
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.utils.AESUtils
import com.brivitor.sdk.BriviTorSdk

object UserIdCardHelper {

    /*
      * 查询用户实名信息
      * 参数: appKey, cuid, accessToken, times(毫秒时间戳)
      * cliSign: 参数按key排序后拼接成 key=value&... 的字符串，加上密钥后做md5，截取第9位到第24位
      * 查询成功后把实名信息保存到本地
      * */
    suspend fun findIdCardInfo(context: Context):Boolean{
        try {
            //检查SDK是否登陆了
            val briviTorSdk = BriviTorSdk.getInstance()
            // Without an SDK access token the user is not logged in, so no lookup is made.
            val boxData = briviTorSdk.accessToken ?: return false
            val userInfo = briviTorSdk.userInfo
            //检查有无私有化到本地
            var pref = context.getSharedPreferences("user_id_card", 0)
            val isUserAuthentication =
                pref.getBoolean("isUserAuthentication${userInfo?.uniqueId}", false)
            if (isUserAuthentication) return true
            val params=HashMap<String,String>()
            var secret = "YOUR_TEST_APP_SECRET"
            var appKey = "YOUR_TEST_APP_KEY"
            // Test builds sign with the test key pair, and all other builds use the release pair.
            if (!G.isTest(context)) {
                secret = "YOUR_APP_SECRET"
                appKey = "YOUR_APP_KEY"
            }
            params["appKey"] = appKey
            var times = System.currentTimeMillis()
            params["times"] = times.toString()
            params["cuid"] =G.cuid
            val accessToken = boxData.accessToken
            params["accessToken"] = accessToken

            // Keys are sorted so the signed string has a fixed order: accessToken, appKey, cuid,
            // times.
            val sortParams = params.toList().sortedBy { it.first }.toMap() as HashMap<String, String>
            val origStr = StringBuilder()
            for (sortParam in sortParams) {
                origStr.append("${sortParam.key}=${sortParam.value}&")
            }
            val origStr2 = origStr.removeSuffix("&")
            // For example, "accessToken=t&appKey=k&cuid=c&times=1" with the secret appended
            // directly is hashed, and cliSign takes characters 9 through 24 of the 32-character
            // hex digest.
            val md5Str = AESUtils.md5("${origStr2}$secret")
            val cliSign = md5Str.substring(8, 24)
            // cliSign is added after hashing, so it is not part of the signed string.
            sortParams["cliSign"] = cliSign
            val findIdCardInfoResponse = BoosterEngine.findIdCardInfo(sortParams)
            if (findIdCardInfoResponse?.code == 0 && findIdCardInfoResponse?.response != null&&!TextUtils.isEmpty(findIdCardInfoResponse?.response!!.idCard)
                &&!TextUtils.isEmpty(findIdCardInfoResponse?.response!!.idCardName)) {
                pref = context.getSharedPreferences("user_id_card", 0)
                val edit = pref.edit()
                edit.putBoolean("isUserAuthentication${userInfo?.uniqueId}", true)
                edit.putString("idCard${userInfo?.uniqueId}", findIdCardInfoResponse?.response!!.idCard)
                edit.putString("idCardName${userInfo?.uniqueId}", findIdCardInfoResponse?.response!!.idCardName)
                edit.apply()
               return  true;
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Reached on a non-zero code, empty identity fields or any caught exception, and nothing
        // is written to preferences in those cases.
        return false;
    }
}
