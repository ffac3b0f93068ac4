// Stand-in for ShareSDK (cn.sharesdk.sina.weibo): only the platform name this app uses.
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
