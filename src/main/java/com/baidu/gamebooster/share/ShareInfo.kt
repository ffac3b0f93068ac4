package com.baidu.gamebooster.share

import java.io.Serializable

/**
 * What ShareActivity shares; passed to it as the Serializable extra "shareInfo".
 */
class ShareInfo(
    val shareTitle: String,
    val shareText: String,
    val shareLinkUrl: String,
    val shareImageUrl: String
) : Serializable
