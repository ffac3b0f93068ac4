// Stand-in for ShareSDK (cn.sharesdk.framework): only what a share call needs.
package cn.sharesdk.framework;

import java.util.HashMap;

/** Result of a platform action (Platform.ACTION_SHARE for share()). */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
