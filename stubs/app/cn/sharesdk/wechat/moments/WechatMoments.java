// Stand-in for ShareSDK (cn.sharesdk.wechat.moments): only the platform name this app uses.
package cn.sharesdk.wechat.moments;

public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
