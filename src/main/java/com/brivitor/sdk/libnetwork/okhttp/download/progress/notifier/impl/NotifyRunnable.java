/*
 * Delivers one progress update on the looper it is posted to, firing onStart once per instance,
 * and exposes running and queued flags that HandlerNotifier reads to decide whether to post again.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.progress.notifier.impl;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NotifyRunnable implements Runnable {
    DownloadInfo downloadInfo;
    private boolean started = false;
    AtomicBoolean running = new AtomicBoolean(false);
    AtomicBoolean queued = new AtomicBoolean(false);

    @Override
    public final void run() {
        running.set(true);
        // queued is cleared before the callbacks run, so a report arriving during them can post
        // one fresh run.
        queued.set(false);

        // Clears running before returning so later reports are not treated as overlapping a
        // delivery.
        if (this.downloadInfo == null || this.downloadInfo.progressListener == null) {
            running.set(false);
            return;
        }

        if (!started) {
            started = true;
            this.downloadInfo.progressListener.onStart(this.downloadInfo);
        }

        this.downloadInfo.progressListener.onProgress(this.downloadInfo);

        running.set(false);
    }
}
