package com.brivitor.sdk.libnetwork.okhttp.download.progress.notifier.impl;

import android.os.Handler;
import android.os.Looper;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.okhttp.download.progress.notifier.ProgressNotifier;

/**
 * Delivers progress on the main thread through one reused task. Updates arriving while a post is
 * pending are merged, and the listener reads the latest downloadInfo fields.
 */
public final class HandlerNotifier extends ProgressNotifier {
    private Handler handler = new Handler(Looper.getMainLooper());
    private NotifyRunnable task;

    public HandlerNotifier(DownloadInfo downloadInfo) {
        super(downloadInfo);
        this.task = new NotifyRunnable();
    }

    @Override
    public final void notifyListener() {
        if (this.downloadInfo.progressListener == null) {
            return;
        }

        // while the listener is being notified on the main thread, keep one post pending so the
        // latest update is delivered after the current call returns
        if (this.task.running.get()) {
            this.task.downloadInfo = this.downloadInfo;
            this.task.queued.set(true);
            this.handler.removeCallbacks(this.task);
            this.handler.post(this.task);
            return;
        }

        this.task.downloadInfo = this.downloadInfo;
        this.task.running.set(false);
        // Allows at most one pending post of the task at a time.
        if (!this.task.queued.get()) {
            this.task.queued.set(true);
            this.handler.post(this.task);
        }
    }
}
