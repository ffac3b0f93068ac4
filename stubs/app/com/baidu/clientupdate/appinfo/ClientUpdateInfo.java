// Stand-in for the Baidu client-update SDK (com.baidu.clientupdate): only the members this app calls.
package com.baidu.clientupdate.appinfo;

/** The server's answer about the newest version (see ClientUpdater for the JSON it comes from). */
public class ClientUpdateInfo {
    /** "1": a newer version exists, "0": up to date. */
    public String mStatus;
    /** "1": the update is mandatory. */
    public String mIsForceUpdate;
    public String mVercode;
    public String mVername;
    public String mDownurl;
    public String mChangelog;

    @Override
    public String toString() {
        return "ClientUpdateInfo{status=" + mStatus + ", force=" + mIsForceUpdate + ", versionCode=" + mVercode
                + ", versionName=" + mVername + ", downloadUrl=" + mDownurl + "}";
    }
}
