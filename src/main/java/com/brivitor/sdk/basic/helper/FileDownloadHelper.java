/*
 * Lazily created singleton that downloads a file from a URL into the BriviTor/Download folder on
 * external storage. startDownload first picks the target path and clears any old file there. It
 * then attaches a fresh listener that records progress and logs the outcome. Finally it passes the
 * URL and path to a FileDownloader2 that is reused across calls. The progress holder and listener
 * are replaced on each call.
 */
package com.brivitor.sdk.basic.helper;

import android.os.Environment;

import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.basic.download.DownloadListener;
import com.brivitor.sdk.libcommon.commonutil.Rlog;

import java.io.File;

/**
 * @description 文件下载帮助类
 */

public class FileDownloadHelper {
    /**
     * 下载路径
     */
    public final static String DOWNLOAD_FILE_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "BriviTor" + File.separator + "Download" + File.separator;

    private final String TAG = FileDownloadHelper.class.getSimpleName();
    /**
     * Volatile, so the double-checked locking in getInstance publishes one fully built instance to
     * all threads.
     */
    private static volatile FileDownloadHelper instance = null;
    private FileDownloader2 downloader = null;
    private DownloadDoneListener doneListener;
    private long downloadStartTime;
    private long[] downloadedLength;

    private FileDownloadHelper() {

    }

    public static FileDownloadHelper getInstance() {
        if (instance == null) {
            synchronized (FileDownloadHelper.class) {
                if (instance == null) {
                    instance = new FileDownloadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 开始下载
     *
     * @param apkUrl   apk下载链接
     * @param fileName 文件名称 如：test.mp4
     */
    public void startDownload(String apkUrl, String fileName) {

        // Created on first use and kept, so later calls reuse the same downloader and only swap
        // its listener.
        if (downloader == null) {
            downloader = new FileDownloader2();
        }

        Rlog.d(TAG, "startDownload: " + apkUrl);

        String savePath;
        if (fileName == null) {
            String[] items = apkUrl.split("/");
            String apkName = items[items.length - 1];
            savePath = DOWNLOAD_FILE_DIR + apkName;
        } else {
            savePath = DOWNLOAD_FILE_DIR + fileName;
        }
        try {
            File file = new File(savePath);
            // A directory at the target path stops the download instead of being deleted.
            if (file.isDirectory()) {
                Rlog.d(TAG, "save path is directory, cancel download");
                return;
            }
            // An existing file is deleted so the new download starts fresh. Otherwise the parent
            // folders are created. Errors in this block are only logged and the download still
            // goes ahead.
            if (file.exists()) {
                Rlog.d(TAG, "check file: file is already exists, delete it");
                file.delete();
            } else {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
            }
        } catch (Exception e) {
            ConsoleLogger.printMessage(e.getMessage());
        }

        downloadStartTime = System.currentTimeMillis();
        // A one-element array lets the anonymous listener store the latest byte count from its
        // callback. It is reset to zero for each new download.
        downloadedLength = new long[1];
        downloader.downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(long contentLength) {
                Rlog.d(TAG, "file download start length = " + contentLength);
            }

            @Override
            public void onDownloadProgress(long currentLength) {
                Rlog.d(TAG, "file onDownloadProgress current length = " + currentLength);
                downloadedLength[0] = currentLength;
            }

            @Override
            public void onDownloadDone(boolean success, Throwable reason) {
                System.currentTimeMillis();
                if (doneListener != null) {
                    if (reason != null) {
                        reason.getLocalizedMessage();
                    }
                }
                if (success) {
                    Rlog.d(TAG, "file download success...");
                } else {
                    if (reason != null) {
                        Rlog.d(TAG, "file download failed..." + reason.getLocalizedMessage());
                    }
                }

            }
        };
        // The literal equals the value of Environment.MEDIA_MOUNTED. The check runs after the
        // listener is attached, so when storage is unmounted the listener stays set but no
        // download starts.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Rlog.e(downloader.TAG, "Unable to update app version for sdcard not mounted!");
            return;
        }
        downloader.download(apkUrl, savePath);
    }

    /**
     * Replaces any previously set listener; passing null clears it.
     */
    public void setOnDownloadDoneListener(DownloadDoneListener listener) {
        doneListener = listener;
    }

    public interface DownloadDoneListener {

    }
}
