package com.baidu.gamebooster.boosterengine.data.bean.response

/**
 * 弹窗已读返回
 */
class PatchClientPopResponse : BaseResponse()
