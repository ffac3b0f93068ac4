/*
 * Adapts a file writer to an RxJava Function so a ResponseBody in a stream is mapped to its
 * DownloadInfo once written; the target File is built once, from fileLocalPath, in the
 * constructor.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.writer;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;

import io.reactivex.functions.Function;

import java.io.File;

import okhttp3.ResponseBody;

public abstract class BodyWriter implements Function<ResponseBody, DownloadInfo> {
    private File localFile;
    protected DownloadInfo downloadInfo;

    public abstract DownloadInfo writeBody(ResponseBody body, File file, DownloadInfo downloadInfo) throws Exception;

    public BodyWriter(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        this.localFile = new File(downloadInfo.fileLocalPath);
    }

    @Override
    public DownloadInfo apply(ResponseBody responseBody) throws Exception {
        return writeBody(responseBody, localFile, downloadInfo);
    }
}
