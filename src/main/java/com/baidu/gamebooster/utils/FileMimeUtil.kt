package com.baidu.gamebooster.utils

import android.webkit.MimeTypeMap
import java.util.Locale

object FileMimeUtil {
    /**
     * The MIME type of a file name or URL path by its extension, or "" when it has none or the
     * extension is unknown.
     */
    fun getMIMEType(fileName: String?): String {
        if (fileName == null) return ""
        val dot = fileName.lastIndexOf('.')
        if (dot < 0 || dot < fileName.lastIndexOf('/')) return ""
        val extension = fileName.substring(dot + 1).lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
    }
}
