/*
 * Response to login holding one user record: profile, access and secret keys, balance, level and
 * expiry and record times.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

class UserLoginResponse : BaseResponse() {

    /**
     * 用户信息
     */
    var result: Result? = null

    /**
     * Includes only result, so the inherited base fields are left out.
     */
    override fun toString(): String {
        return "UserLoginResponse(result=$result)"
    }

    class Result {
        var nick_name: String? = null
        var avatar: String? = null
        var access_key: String? = null
        var secret_key: String? = null
        var balance: Long = 0
        var level = 0
        var expire_time: String? = null
        var created_on: String? = null
        var modified_on: String? = null

        /**
         * Writes all nine fields into the string, access_key and secret_key included.
         */
        override fun toString(): String {
            return "Result(nick_name=$nick_name, avatar=$avatar, access_key=$access_key, secret_key=$secret_key, balance=$balance, level=$level, expire_time=$expire_time, created_on=$created_on, modified_on=$modified_on)"
        }
    }
}
