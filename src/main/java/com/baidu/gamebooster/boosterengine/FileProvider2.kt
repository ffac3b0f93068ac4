package com.baidu.gamebooster.boosterengine

import androidx.core.content.FileProvider

/**
 *@ClassName: FileProvider2
 **/
class FileProvider2 : FileProvider() {
}
