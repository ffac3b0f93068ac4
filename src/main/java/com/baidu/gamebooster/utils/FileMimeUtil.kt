package com.baidu.gamebooster.utils

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * MIME type of a file from the extension of its name or url path.
 */
object FileMimeUtil {
    /**
     * Returns "" when the name has no extension or the extension is unknown, null for a null name.
     */
    fun getMIMEType(fileName: String?): String? {
        fileName ?: return null
        val name = fileName.substringAfterLast('/')
        val dot = name.lastIndexOf('.')
        if (dot < 0 || dot == name.length - 1) {
            return ""
        }
        val extension = name.substring(dot + 1).toLowerCase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
    }
}
