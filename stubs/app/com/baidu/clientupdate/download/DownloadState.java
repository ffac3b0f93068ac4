// Stand-in for the Baidu client-update SDK (com.baidu.clientupdate): only the members this app calls.
package com.baidu.clientupdate.download;

public enum DownloadState {
    DOWNLOADING, FINISH, FAILED
}
