/*
 * Base for strategies that deliver a shared DownloadInfo's progress to its listener; each subclass
 * chooses the thread and timing.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.progress.notifier;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;

public abstract class ProgressNotifier {
    protected DownloadInfo downloadInfo;

    public ProgressNotifier(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public abstract void notifyListener();
}
