package com.baidu.gamebooster.boosterengine.utils

import java.io.File

object FileUtils {

    fun createOrExistsDir(dirPath: String?): Boolean {
        return createOrExistsDir(getFileByPath(dirPath))
    }

    fun createOrExistsDir(file: File?): Boolean {
        // An existing directory, or a successful mkdirs, gives true. A null file or an existing
        // regular file gives false.
        return file != null && if (file.exists()) file.isDirectory else file.mkdirs()
    }

    fun getFileByPath(filePath: String?): File? {
        // A null, empty or whitespace-only path gives null.
        return if (isSpace(filePath)) null else File(filePath)
    }

    /**
     * Return the name of file.
     *
     * @param file The file.
     * @return the name of file
     */
    fun getFileName(file: File?): String {
        return if (file == null) {
            ""
        } else getFileName(file!!.absolutePath)
    }

    /**
     * Return the name of file.
     *
     * @param filePath The path of file.
     * @return the name of file
     */
    fun getFileName(filePath: String): String {
        if (isSpace(filePath)) return ""
        // Only File.separator is looked for, e.g. "a/b.txt" gives "b.txt".
        var lastPoi = filePath.lastIndexOf(File.separator)
        return if (lastPoi == -1) filePath else filePath.substring(lastPoi + 1)
    }

    /**
     * Return the name of file without extension.
     *
     * @param file The file.
     * @return the name of file without extension
     */
    fun getFileNameNoExtension(file: File?): String {
        return if (file == null) {
            ""
        } else getFileNameNoExtension(file!!.path)
    }

    /**
     * Return the name of file without extension.
     *
     * @param filePath The path of file.
     * @return the name of file without extension
     */
    fun getFileNameNoExtension(filePath: String): String {
        if (isSpace(filePath)) return ""
        var lastPoi = filePath.lastIndexOf('.')
        val lastSep = filePath.lastIndexOf(File.separator)
        if (lastSep == -1) {
            return if (lastPoi == -1) filePath else filePath.substring(0, lastPoi)
        }
        // A dot before the last separator belongs to a directory, e.g. "dir.v2/file" gives "file",
        // while "a/b.tar.gz" gives "b.tar".
        return if (lastPoi == -1 || lastSep > lastPoi) {
            filePath.substring(lastSep + 1)
        } else filePath.substring(lastSep + 1, lastPoi)
    }

    /**
     * True for null, empty, or a string made only of whitespace.
     */
    fun isSpace(s: String?): Boolean {
        if (s == null) return true
        var i = 0
        val len = s.length
        while (i < len) {
            if (!Character.isWhitespace(s[i])) {
                return false
            }
            ++i
        }
        return true
    }

}
