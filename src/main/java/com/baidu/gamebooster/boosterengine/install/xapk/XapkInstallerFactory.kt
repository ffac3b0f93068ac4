/*
 * Turns an xapk archive path into an installer. It checks the path, creates a directory beside the
 * archive named by FileUtils from the file name, unpacks only the .apk entries into it and counts
 * them. It then extracts the Android/obb entries into the device's Android/obb directory. Any
 * failed step returns null. More than one top-level APK selects MultiApkXapkInstaller; otherwise,
 * even with zero APKs, it selects SingleApkXapkInstaller.
 */
package com.baidu.gamebooster.boosterengine.install.xapk

import android.os.Environment
import android.text.TextUtils

import com.baidu.gamebooster.boosterengine.utils.FileUtils

import java.io.File

import org.zeroturnaround.zip.NameMapper
import org.zeroturnaround.zip.ZipUtil

object XapkInstallerFactory {
    fun createXapkInstaller(xapkFilePath: String?): XapkInstaller? {
        if (TextUtils.isEmpty(xapkFilePath)) {
            return null
        }
        val xapkFile = File(xapkFilePath)

        val xapkUnzipOutputDirPath = createUnzipOutputDir(xapkFile)
        if (TextUtils.isEmpty(xapkUnzipOutputDirPath)) {
            return null
        }
        val xapkUnzipOutputDir = File(xapkUnzipOutputDirPath!!)

        try {
            // A NameMapper that returns null drops the entry, and .apk names are kept unchanged.
            // An entry in a subfolder, such as x/y.apk, keeps its subfolder and so is missed by
            // the top-level count below.
            ZipUtil.unpack(xapkFile, xapkUnzipOutputDir, NameMapper { zipEntryName -> if (zipEntryName.endsWith(".apk")) zipEntryName else null })
        } catch (exception: Exception) {
            exception.printStackTrace()
            return null
        }

        val uncompressedFiles: Array<File> = xapkUnzipOutputDir.listFiles()
        var apkCount = 0
        for (uncompressedFile in uncompressedFiles) {
            if (uncompressedFile.isFile && uncompressedFile.name.endsWith(".apk")) {
                apkCount++
            }
        }

        val mobileAndroidObbDirPath = mobileAndroidObbDir
        // OBB extraction runs after the APK unpack. If it fails, null is returned even though the
        // unpacked APK files stay on disk.
        val isObbUncompressSucceed = unzipObbToAndroidObbDir(xapkFile, File(mobileAndroidObbDirPath))
        if (!isObbUncompressSucceed) {
            return null
        }
        return if (apkCount > 1) {
            MultiApkXapkInstaller(xapkFilePath!!, xapkUnzipOutputDir)
        } else SingleApkXapkInstaller(xapkFilePath!!, xapkUnzipOutputDir)

    }

    private fun createUnzipOutputDir(xapkFile: File): String? {
        val xapkDirPath = xapkFile.parent + File.separator
        // The directory path is the archive's parent path, plus a separator, plus the name
        // FileUtils derives from the file.
        val xapkUnzipOutputDirPath = xapkDirPath + FileUtils.getFileNameNoExtension(xapkFile)
        val isXapkUnzipOutputDirCreateSucceed = FileUtils.createOrExistsDir(xapkUnzipOutputDirPath)
        return if (!isXapkUnzipOutputDirCreateSucceed) {
            null
        } else xapkUnzipOutputDirPath
    }

    private fun unzipObbToAndroidObbDir(xapkFile: File, unzipOutputDir: File): Boolean {
        try {
            val obbUnzipDirInApk = "Android/obb"
            // The mapper cuts the prefix and drops every other entry: for example,
            // Android/obb/com.x/main.obb becomes /com.x/main.obb and is written under the target
            // directory.
            ZipUtil.unpack(xapkFile, unzipOutputDir, NameMapper { zipEntryName -> if (zipEntryName.startsWith(obbUnzipDirInApk)) zipEntryName.substring(obbUnzipDirInApk.length) else null })
        } catch (exception: Exception) {
            exception.printStackTrace()
            return false
        }
        return true
    }

    private val mobileAndroidObbDir: String
        get() {
            val mobileAndroidObbDir: String
            // Uses the external storage root when it is mounted; otherwise it falls back to
            // /Android/obb at the root of the filesystem.
            mobileAndroidObbDir = if (isSDCardEnableByEnvironment) {
                Environment.getExternalStorageDirectory().path + File.separator + "Android" + File.separator + "obb"
            } else {
                File.separator + "Android" + File.separator + "obb"
            }
            FileUtils.createOrExistsDir(mobileAndroidObbDir)
            return mobileAndroidObbDir
        }

    private val isSDCardEnableByEnvironment: Boolean
        get() = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
}
