/*
 * Response wrapper whose payload is a list of CanBoosterGame, empty until filled.
 */
package com.baidu.gamebooster.boosterengine.data.bean.red_response

import com.baidu.gamebooster.boosterengine.data.bean.CanBoosterGame

class CanBoosterGameResponseRed : RedBaseResponse() {
    var response: List<CanBoosterGame> = ArrayList()
}
