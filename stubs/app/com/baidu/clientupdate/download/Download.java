// Stand-in for the Baidu client-update SDK (com.baidu.clientupdate): only the members this app calls.
package com.baidu.clientupdate.download;

import java.io.Serializable;

/** One update download, sent as the Serializable extra "download" of the status broadcasts. */
public class Download implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    /** The package name of the app being updated. */
    public String mSourceKey;
    public DownloadState state;
    /** Absolute path of the downloaded file. */
    public String downloadFileName;

    @Override
    public String toString() {
        return "Download{id=" + id + ", source=" + mSourceKey + ", state=" + state + ", file=" + downloadFileName + "}";
    }
}
