// Stand-in for ShareSDK (cn.sharesdk.framework): only what a share call needs.
package cn.sharesdk.framework;

import java.util.Arrays;
import java.util.List;

public final class ShareSDK {
    private static final List<String> KNOWN = Arrays.asList(
            "SinaWeibo", "QQ", "QZone", "Wechat", "WechatMoments");

    private ShareSDK() {
    }

    /** A new Platform for one of the platform NAMEs, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        return KNOWN.contains(name) ? new Platform(name) : null;
    }
}
