/*
 * Wraps a single list of SupportApp entries, empty until assigned.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class BoosterSupportAppConfig {
    var support: List<SupportApp> = ArrayList()
}
