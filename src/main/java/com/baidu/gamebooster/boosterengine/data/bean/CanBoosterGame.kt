/*
 * Per-package route and node settings; only optionalNodes may be null.
 */
package com.baidu.gamebooster.boosterengine.data.bean

class CanBoosterGame {
    var packageName: String = ""
    var routeId: String = ""
    var defaultNode: String = ""
    /**
     * opt holds text, defaulting to the string "false".
     */
    var opt: String = "false"
    var optionalNodes: List<String>? = null
    var userScope: Int = 0
}
