/*
 * Latency, optimize rate and loss figures, all starting at zero.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class BoosterInfo {
    var latency: Long = 0
    var optimizeRate: Long = 0
    var loss: Long = 0
}
