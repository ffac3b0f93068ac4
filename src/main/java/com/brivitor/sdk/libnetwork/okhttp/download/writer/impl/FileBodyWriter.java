/*
 * Streams a response body into the local file from the recorded byte offset, creating parent
 * directories first, and returns the same DownloadInfo when the body ends. It does not update byte
 * counts itself.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.writer.impl;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;
import com.brivitor.sdk.libnetwork.okhttp.download.util.BufferedRandomAccessFile;
import com.brivitor.sdk.libnetwork.okhttp.download.writer.BodyWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public final class FileBodyWriter extends BodyWriter {
    public FileBodyWriter(DownloadInfo downloadInfo) {
        super(downloadInfo);
    }

    @Override
    public final DownloadInfo writeBody(ResponseBody responseBody, File file, DownloadInfo downloadInfo) throws Exception {
        InputStream inputStream = null;
        BufferedRandomAccessFile bufferedRandomAccessFile = null;
        try {
            // getParentFile is null for a bare file name, and then no directory is created.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            inputStream = responseBody.byteStream();
            if (responseBody.contentLength() >= 40 * (1024 * 1024)) {
                bufferedRandomAccessFile = new BufferedRandomAccessFile(file, "rw");
            } else {
                bufferedRandomAccessFile = new BufferedRandomAccessFile(file, "rw");
            }

            // resume writing where the previous download stopped
            bufferedRandomAccessFile.seek(this.downloadInfo.alreadyLength);
            // Each read may return fewer than 4096 bytes, so only length bytes are written; with
            // alreadyLength 500 the first body byte lands at offset 500.
            byte[] buffer = new byte[1024 * 4];
            int length = -1;
            while ((length = inputStream.read(buffer)) != -1) {
                bufferedRandomAccessFile.write(buffer, 0, length);
            }

        } catch (IOException e) {
            // Logged and rethrown so the caller still sees the failure; other exception types pass
            // through this block unlogged.
            e.printStackTrace();
            throw e;
        } finally {
            // The nested finally closes the file even if closing the stream throws. A stream close
            // error is only logged; a file close error is logged and rethrown.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedRandomAccessFile != null) {
                        bufferedRandomAccessFile.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
        // Returns the parameter, which apply passes as the writer's own DownloadInfo.
        return downloadInfo;
    }
}
