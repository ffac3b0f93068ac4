/*
 * Client progress callback; only onProgress must be implemented, and onStart does nothing by
 * default.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.progress2;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;

public abstract class ProgressListener {
    public abstract void onProgress(DownloadInfo downloadInfo);

    public void onStart(DownloadInfo downloadInfo) {
    }
}
