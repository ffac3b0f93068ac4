/*
 * Downloads one remote file to a local path through the network layer and reports each stage to an
 * optional DownloadCallback. download() builds the file description and the request, and attaches
 * a progress listener that forwards the total size at start and the bytes received so far. It then
 * subscribes to the request so that the result reaches onDownloaded or onFailed, and both report
 * the outcome through onDownloadFinish.
 */
package com.brivitor.sdk.basic.helper;

import com.brivitor.sdk.basic.callback.DownloadCallback;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.okhttp.download.progress2.ProgressListener;
import com.brivitor.sdk.libnetwork.request.DownloadRequest;

import io.reactivex.disposables.Disposable;

/**
 * 文件下载器
 */
public class FileDownloader2 {

    final String TAG = FileDownloader2.class.getSimpleName();

    /**
     * Read at each event rather than captured, so a callback set or cleared after download()
     * starts still affects later reports; null silences all of them.
     */
    DownloadCallback callback;
    private Disposable disposable;

    final void download(String url, String localPath) {

        DownloadInfo.Builder infoBuilder = new DownloadInfo.Builder();
        infoBuilder.fileUrl = url;
        infoBuilder.fileLocalPath = localPath;
        DownloadInfo downloadInfo = infoBuilder.build();

        NetworkManager.getInstance();
        DownloadRequest.Builder requestBuilder = NetworkManager.download();
        requestBuilder.downloadInfo = downloadInfo;
        requestBuilder.progressListener = new ProgressListener() {
            @Override
            public final void onStart(DownloadInfo downloadInfo) {
                super.onStart(downloadInfo);
                if (callback != null)
                    callback.onDownloadStart(downloadInfo.totalLength);
            }

            @Override
            public final void onProgress(DownloadInfo downloadInfo) {
                if (callback != null)
                    callback.onDownloadProgress(downloadInfo.alreadyLength);
            }
        };

        disposable = requestBuilder.execute()
                .subscribe(this::onDownloaded, this::onFailed);
    }

    private void onDownloaded(DownloadInfo downloadInfo) throws Exception {
        if (callback != null) {
            callback.onDownloadFinish(true, null);
        }
    }

    private void onFailed(Throwable throwable) throws Exception {
        // Logs the error class and message under a fixed tag before reporting failure with the
        // throwable itself.
        Rlog.d("VerDownload", throwable.getClass().getSimpleName() + "_" + throwable.getMessage());
        if (callback != null) {
            callback.onDownloadFinish(false, throwable);
        }
    }
}
