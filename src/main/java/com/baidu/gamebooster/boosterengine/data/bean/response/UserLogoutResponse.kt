package com.baidu.gamebooster.boosterengine.data.bean.response

/**
 * 用户退出登录
 */
class UserLogoutResponse : BaseResponse()
