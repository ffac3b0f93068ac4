/*
 * Holds an ID card number and name, both empty by default.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class UserIdCardBean {
    var idCard: String = ""
    var idCardName: String = ""
}
