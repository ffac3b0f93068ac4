/*
 * Response whose result is a nullable list of client pop entries.
 */
package com.baidu.gamebooster.boosterengine.data.bean.response

import com.baidu.gamebooster.boosterengine.data.bean.ClientPopInfo

class ClientPopResponse : BaseResponse(){
    var result: List<ClientPopInfo>? = null
}
