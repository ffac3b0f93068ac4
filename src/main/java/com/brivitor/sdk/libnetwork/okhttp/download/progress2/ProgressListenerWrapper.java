/*
 * Turns raw byte counts into DownloadInfo updates, stores or removes the record when a report says
 * done, then passes delivery to a notifier picked at construction: direct calls for background
 * progress, main-looper posts otherwise. Reports after the done one are ignored.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.progress2;

import com.brivitor.sdk.libnetwork.NetworkManager;
import com.brivitor.sdk.libnetwork.util.NetLog;
import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.okhttp.download.db.dao.DownloadInfoDao;
import com.brivitor.sdk.libnetwork.okhttp.download.db.dao.SqliteDownloadInfoDao;
import com.brivitor.sdk.libnetwork.okhttp.download.progress.notifier.ProgressNotifier;
import com.brivitor.sdk.libnetwork.okhttp.download.progress.notifier.impl.HandlerNotifier;
import com.brivitor.sdk.libnetwork.okhttp.download.progress.notifier.impl.ImmediateNotifier;

public final class ProgressListenerWrapper implements ProgressCallback {
    private boolean finished;
    private DownloadInfo downloadInfo;
    private ProgressNotifier notifier;

    public ProgressListenerWrapper(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        if (downloadInfo.isBackgroundProgress) {
            this.notifier = new ImmediateNotifier(downloadInfo);
        } else {
            this.notifier = new HandlerNotifier(downloadInfo);
        }
    }

    @Override
    public final void onProgress(long alreadyWriteCount, long totalLength, boolean done) {
        if (this.finished) {
            return;
        }
        // finished is set before the null check, so once done is true every later call returns at
        // once.
        finished = done;
        if (this.downloadInfo == null) {
            return;
        }

        // A resumed request may report only the remaining bytes, leaving the stored total larger,
        // so the gap is added back: stored 1000, reported total 600 and count 200 give
        // alreadyLength 200 + 400 = 600.
        if (downloadInfo.totalLength > totalLength) {
            alreadyWriteCount += this.downloadInfo.totalLength - totalLength;
        } else {
            downloadInfo.totalLength = totalLength;
        }

        downloadInfo.alreadyLength = alreadyWriteCount;

        if (done) {
            DownloadInfoDao dao = SqliteDownloadInfoDao.getInstance(NetworkManager.getInstance().getContext());
            // A zero total skips the store entirely; a complete file deletes its record, while a
            // partial one is saved so a later download can resume from alreadyLength.
            if (downloadInfo.totalLength != 0) {
                if (downloadInfo.totalLength == downloadInfo.alreadyLength) {
                    dao.deleteInfo(downloadInfo);
                } else {
                    dao.saveInfo(downloadInfo);
                }
            }
            NetLog.error("update","download done");
        }

        // Runs on every accepted report, including the done one, after the record is updated.
        this.notifier.notifyListener();
    }
}
