/*
 * Response whose result is a nullable list of activity entries.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

import com.baidu.gamebooster.boosterengine.data.bean.ActivityInfo

class ActivityListResponse : BaseResponse() {

    public var result: List<ActivityInfo>? = null
}
