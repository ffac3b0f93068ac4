// Stand-in for ShareSDK (cn.sharesdk.wechat.friends): only the platform name this app uses.
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
