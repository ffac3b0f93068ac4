/*
 * Collects a DownloadInfo and an optional progress listener, then hands the info to the shared
 * download manager, which returns an Observable of that info.
 */
package com.brivitor.sdk.libnetwork.request;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.okhttp.download.progress2.ProgressListener;
import com.brivitor.sdk.libnetwork.okhttp.download.queue.DownloadManager;

import io.reactivex.Observable;

public final class DownloadRequest extends GetRequest {

    public static final class Builder extends BaseRequest.RequestBuilder2<Builder> {

        public DownloadInfo downloadInfo;
        public ProgressListener progressListener;

        public final Builder info(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            return this;
        }

        public final Builder progressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }

        /**
         * info must be called first, since downloadInfo is dereferenced here. A listener already
         * on the info takes precedence over the builder's.
         */
        public final Observable<DownloadInfo> execute() {
            if (progressListener != null && downloadInfo.progressListener == null) {
                downloadInfo.setProgressListener(progressListener);
            }
            return DownloadManager.getInstance().download(downloadInfo);
        }
    }
}
