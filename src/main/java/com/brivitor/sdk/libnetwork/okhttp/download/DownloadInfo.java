/*
 * Holds one download's URL, local path, byte counts, checksum text and listener, and is the shared
 * record that the progress wrapper updates, the notifiers read and the file writer seeks from.
 * Setting a listener also builds a ProgressListenerWrapper around this record. The nested Builder
 * checks the URL and path before it creates an instance, and equality uses the four string fields
 * only.
 */
package com.brivitor.sdk.libnetwork.okhttp.download;

import android.text.TextUtils;

import com.brivitor.sdk.libnetwork.okhttp.download.progress2.ProgressListener;
import com.brivitor.sdk.libnetwork.okhttp.download.progress2.ProgressListenerWrapper;

public class DownloadInfo {
    /**
     * Defaults to "" so hashCode and equals can call methods on it when no user is set; those two
     * methods read userId, fileUrl, fileLocalPath and md5 directly and expect all four to be
     * non-null.
     */
    public String userId = "";
    public String fileLocalPath;
    /**
     * Expected full size in bytes; ProgressListenerWrapper keeps the larger of this value and each
     * reported total.
     */
    public long totalLength;
    /**
     * Bytes already in the file; FileBodyWriter seeks to this offset before writing, and the
     * wrapper overwrites it on every progress report.
     */
    public long alreadyLength;
    public String fileUrl;
    /**
     * Empty rather than null for the same reason as userId.
     */
    public String md5 = "";
    public ProgressListener progressListener;
    public ProgressListenerWrapper progressListenerWrapper;
    public boolean isBackgroundProgress = false;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getFileLocalPath() {
        return this.fileLocalPath;
    }

    public final void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public final long getTotalLength() {
        return this.totalLength;
    }

    public final void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public final long getAlreadyLength() {
        return this.alreadyLength;
    }

    public final void setAlreadyLength(long alreadyLength) {
        this.alreadyLength = alreadyLength;
    }

    public final String getFileUrl() {
        return this.fileUrl;
    }

    public final void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }

    public final ProgressListener getProgressListener() {
        return this.progressListener;
    }

    public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        // The wrapper reads isBackgroundProgress once, in its constructor, so a later
        // setBackgroundProgress does not change the notifier it has already chosen; each call here
        // also replaces the wrapper, and with it the notifier's onStart state.
        this.progressListenerWrapper = new ProgressListenerWrapper(this);
    }

    public final ProgressListenerWrapper getProgressListenerWrapper() {
        return this.progressListenerWrapper;
    }

    public final boolean isBackgroundProgress() {
        return this.isBackgroundProgress;
    }

    public final void setBackgroundProgress(boolean backgroundProgress) {
        this.isBackgroundProgress = backgroundProgress;
    }

    public static final class Builder {
        public String fileLocalPath;
        public String fileUrl;
        private String md5;
        private ProgressListener progressListener;
        private boolean isBackgroundProgress = false;

        public final Builder fileLocalPath(String fileLocalPath) {
            this.fileLocalPath = fileLocalPath;
            return this;
        }

        public final Builder fileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public final DownloadInfo build() {
            // TextUtils.isEmpty rejects both null and "", so an empty URL or path also throws
            // despite the message wording.
            if (TextUtils.isEmpty(this.fileUrl) || TextUtils.isEmpty(this.fileLocalPath)) {
                throw new IllegalArgumentException("fileUrl or fileLocalPath must not be null");
            } else {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.fileUrl = this.fileUrl;
                downloadInfo.fileLocalPath = this.fileLocalPath;
                // When md5 is null the "" default is kept.
                if (this.md5 != null) {
                    downloadInfo.md5 = this.md5;
                }

                if (this.progressListener != null) {
                    downloadInfo.setProgressListener(this.progressListener);
                }

                downloadInfo.isBackgroundProgress = this.isBackgroundProgress;
                return downloadInfo;
            }
        }
    }

    @Override
    public int hashCode() {
        // Each hash is divided by 4 before summing, so the four quarters always fit in an int with
        // no overflow; integer division truncates toward zero, so hashes 8, 5, -3 and 0 give 2 + 1
        // + 0 + 0 = 3.
        return userId.hashCode() / 4
                + fileUrl.hashCode() / 4
                + fileLocalPath.hashCode() / 4
                + md5.hashCode() / 4;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the same four strings that hashCode uses, keeping the two consistent; lengths,
        // listener and the background flag are ignored, so infos with equal URL and path but
        // different userId are not equal.
        if (obj instanceof DownloadInfo) {
            DownloadInfo info = (DownloadInfo) obj;
            if (info.userId.equals(userId)) {
                if (info.fileUrl.equals(fileUrl)) {
                    if (info.fileLocalPath.equals(fileLocalPath)) {
                        return info.md5.equals(md5);
                    }
                }
            }
        }
        return false;
    }
}
