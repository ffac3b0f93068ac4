// Stand-in for ShareSDK (cn.sharesdk.tencent.qzone): only the platform name this app uses.
package cn.sharesdk.tencent.qzone;

public final class QZone {
    public static final String NAME = "QZone";

    private QZone() {
    }
}
