// Stand-in for ShareSDK (cn.sharesdk.framework): only what a share call needs.
// No WeChat/QQ/Weibo client exists in this build, so share() always reports onError (on the main
// thread) with an exception that says why; nothing is sent anywhere.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null listener makes this return with nothing done; ShareSDK would still send the content,
     * while here the params only choose the error's message.
     */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        final Throwable error;
        if (params == null || (isEmpty(params.getTitle()) && isEmpty(params.getText()))) {
            error = new IllegalArgumentException("nothing to share: the share params have no title and no text");
        } else {
            error = new UnsupportedOperationException("cannot share to " + name
                    + ": no " + name + " client is available in this build (stand-in ShareSDK)");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_SHARE, error);
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** What to share; read and written by the app with Kotlin property syntax. */
    public static class ShareParams {
        private String text;
        private String imageUrl;
        private String title;
        private String titleUrl;
        private String url;
        private String site;
        private String comment;
        private String siteUrl;
        private int shareType;

        public ShareParams() {
        }

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }

        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }

        public String getTitleUrl() { return titleUrl; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }

        public String getSite() { return site; }
        public void setSite(String site) { this.site = site; }

        public String getComment() { return comment; }
        public void setComment(String comment) { this.comment = comment; }

        public String getSiteUrl() { return siteUrl; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }

        public int getShareType() { return shareType; }
        public void setShareType(int shareType) { this.shareType = shareType; }
    }
}
