/*
 * Wraps a response body so that reading it reports download progress. Type and length come from
 * the wrapped body, and source() lazily builds one buffered source over a forwarding source. That
 * source adds each chunk to a running total and, after every read, passes the total, the body's
 * content length and an end-of-stream flag to the callback.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.progress;

import com.brivitor.sdk.libnetwork.okhttp.download.progress2.ProgressCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressResponseBody extends ResponseBody {
    ProgressCallback progressListener;
    ResponseBody responseBody;

    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressCallback progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public final MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public final long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public final BufferedSource source() {
        // Built once and cached, so every caller reads through the same counter and the total
        // keeps growing instead of restarting.
        if (bufferedSource == null) {
            BufferedSource source = responseBody.source();
            bufferedSource = Okio.buffer(new ForwardingSource(source) {
                long bytesRead = 0;

                @Override
                public final long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    // A -1 result marks end of stream and adds nothing: reads of 8192 and 100
                    // bytes then -1 report 8192, 8292, then 8292 with the flag set.
                    bytesRead += read != -1 ? read : 0;
                    if (progressListener != null) {
                        progressListener.onProgress(
                                bytesRead,
                                responseBody.contentLength(),
                                read == -1);
                    }
                    return read;
                }
            });
        }
        return bufferedSource;
    }
}
