/*
 * Receives raw byte counts from a download; done marks the final report.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.progress2;

public interface ProgressCallback {
    void onProgress(long alreadyWriteCount, long totalLength, boolean done);
}
