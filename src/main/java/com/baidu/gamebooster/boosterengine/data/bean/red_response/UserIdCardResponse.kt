/*
 * Response wrapper carrying one UserIdCardBean, or null when none is set.
 */
package com.baidu.gamebooster.boosterengine.data.bean.red_response

import com.baidu.gamebooster.boosterengine.data.bean.UserIdCardBean

class UserIdCardResponse : RedBaseResponse() {
    var response: UserIdCardBean? = null
}
