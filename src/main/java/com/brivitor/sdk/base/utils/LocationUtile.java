/*
 * Builds file paths under a base folder from FileUtils for a patch file and five report logs, and
 * hashes the patch file. All paths are fixed at construction, and getInstance returns a new object
 * on each call rather than caching one.
 */
package com.brivitor.sdk.base.utils;

import android.content.Context;

import com.brivitor.sdk.libcommon.commonutil.FileUtils;

import java.io.File;

public class LocationUtile {
    private Context context;

    public final String HOTFIX_PATH;
    public final String CONTROL_REPORT_PATH;
    public final String NETWORK_REPORT_PATH;
    public final String BURIED_POINT_PATH;
    public final String NETWORK_DELAY_REPORT_PATH;
    public final String THREE_LINE_SWITCH_PATH;

    public LocationUtile(Context context) {
        this.context = context;
        // Each path is the base folder string joined directly with a relative name; getFilePath is
        // called again for each one.
        HOTFIX_PATH = getFilePath() + "patch/patch_signed_7zip.apk";
        CONTROL_REPORT_PATH = getFilePath() + "log/control_report.txt";
        NETWORK_REPORT_PATH = getFilePath() + "log/net_report.txt";
        BURIED_POINT_PATH = getFilePath() + "log/trajectory.txt";
        NETWORK_DELAY_REPORT_PATH = getFilePath() + "log/net_delay_report.txt";
        THREE_LINE_SWITCH_PATH = getFilePath() + "log/three_line_switch.txt";
    }

    public static LocationUtile getInstance(Context context) {
        return new LocationUtile(context);
    }

    public String getFilePath() {
        return FileUtils.getSpecifyFileForPath(context, "/BriviTor/");
    }

    public String getLocalPatchMD5Code() {
        return FileUtils.getFileMD5(new File(HOTFIX_PATH));
    }
}
