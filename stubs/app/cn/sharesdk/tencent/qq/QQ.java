// Stand-in for ShareSDK (cn.sharesdk.tencent.qq): only the platform name this app uses.
package cn.sharesdk.tencent.qq;

public final class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
