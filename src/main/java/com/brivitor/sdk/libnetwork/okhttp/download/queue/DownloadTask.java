/*
 * Pairs a download's info with the emitter that reports to its subscriber and, once scheduled, the
 * disposable of its running work, which cancellation disposes.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.queue;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

public final class DownloadTask {
        DownloadInfo downloadInfo;
        Disposable disposable;
        ObservableEmitter<DownloadInfo> emitter;

        public DownloadTask(DownloadInfo downloadInfo, ObservableEmitter<DownloadInfo> emitter) {
            this.downloadInfo = downloadInfo;
            this.emitter = emitter;
        }
    }
