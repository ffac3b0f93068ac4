/*
 * Holds a user's end times together with a current time value.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class UserGood {
    /**到期时间**/
    var allEndTime: Long = 0
    /**流量最后的时间**/
    var mobileEndTime: Long = 0
    var currentTime: Long = 0
}
