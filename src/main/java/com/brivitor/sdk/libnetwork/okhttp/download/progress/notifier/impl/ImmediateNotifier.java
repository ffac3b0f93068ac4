/*
 * Calls the listener directly on whatever thread reports progress, with onStart once before the
 * first onProgress.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.progress.notifier.impl;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.okhttp.download.progress.notifier.ProgressNotifier;

public final class ImmediateNotifier extends ProgressNotifier {
    /**
     * Per instance, so onStart fires once per wrapper, and so once per setProgressListener call.
     */
    private boolean started = false;

    public ImmediateNotifier(DownloadInfo downloadInfo) {
        super(downloadInfo);
    }

    @Override
    public final void notifyListener() {
        // With no listener nothing is sent and started stays false.
        if (this.downloadInfo.progressListener == null) {
            return;
        }

        if (!started) {
            started = true;
            downloadInfo.progressListener.onStart(downloadInfo);
        }


        downloadInfo.progressListener.onProgress(downloadInfo);
    }
}
