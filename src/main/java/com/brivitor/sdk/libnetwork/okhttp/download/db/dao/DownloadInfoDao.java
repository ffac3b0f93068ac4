/*
 * Storage contract for download records: find, store and remove a DownloadInfo's saved progress.
 */
package com.brivitor.sdk.libnetwork.okhttp.download.db.dao;

import com.brivitor.sdk.libnetwork.okhttp.download.DownloadInfo;

public interface DownloadInfoDao {
    DownloadInfo queryInfo(DownloadInfo info);

    void saveInfo(DownloadInfo info);

    int deleteInfo(DownloadInfo info);
}
