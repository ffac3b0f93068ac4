/*
 * Shows the URL passed in the start intent in a WebView built in code, and swaps in a bundled
 * error page when loading fails or stalls. onCreate builds the view, then loadConsultPage
 * configures it once and loads the URL. ActivityWebViewClient restarts LoadTimer on each page
 * start and cancels it on finish. The timer's expiry or a main-frame error loads the error page;
 * errors go through messageHandler messages to handleMessage. Page JavaScript can ask through
 * JsBridge for a toast or a reload, and a reload returns to currentUrl. onDestroy stops the timer
 * and messages before tearing down the WebView.
 */
package com.brivitor.sdk.web.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.brivitor.sdk.R;
import com.brivitor.sdk.base.uibase.mvp.biz.BaseMvpActivity2;
import com.brivitor.sdk.base.utils.ConsoleLogger;
import com.brivitor.sdk.base.widget.LollipopFixedWebView;
import com.brivitor.sdk.basic.AppBuildConfig;
import com.brivitor.sdk.basic.helper.ApkUtils;
import com.brivitor.sdk.libcommon.commonutil.AbstractNetworkHelper;
import com.brivitor.sdk.libcommon.commonutil.Rlog;
import com.brivitor.sdk.libcommon.uiutil.LifeCycleChecker;
import com.brivitor.sdk.libcommon.uiutil.handler.BaseOuterHandler;
import com.brivitor.sdk.libcommon.uiutil.widget.ToastHelper;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseMvpActivity2 implements BaseOuterHandler.IMsgCallback {

    /**
     * Intent extra key that holds the page address; read by resolveConsultUrl.
     */
    public static final String COMMON_WEB_URL = "url";

    /**
     * The last page whose load started while no failure was pending; this is what message 2
     * reloads.
     */
    private String currentUrl;
    /**
     * Set only by resolveConsultUrl; when it is empty, onBackPressed closes the activity instead
     * of moving back through history.
     */
    private String consultUrl;
    private boolean consultPageLoaded = false;
    public static final String HTML_FILE_WEB_ERROR = "file:///android_asset/rf_no_data/web_error.html";
    public FrameLayout frameLayout;
    public WebView webView;
    public LoadTimer timer;
    private WebViewClient webViewClient;
    private BaseOuterHandler<WebActivity> messageHandler;
    /**
     * True from a failure until a reload; while it is true, onPageStarted stops updating
     * currentUrl.
     */
    public boolean isLoadingLocalHtml = false;

    public WebActivity() {
        // Built in the constructor so it exists before onCreate; onDestroy removes its pending
        // messages.
        messageHandler = new BaseOuterHandler<>(this);
    }

    /**
     * @param context 上下文
     * @param url     链接
     * @return Intent
     */
    public static Intent getStartIntent(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(COMMON_WEB_URL, url);
        return intent;
    }

    @Override
    public final int getMainViewLayoutId() {
        return R.layout.webview_fragment_web_refresh;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.basic_activity_new_layout;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 2 comes from JsBridge.CallReload, and 5 and 7 from onReceivedError; 5 and 7 are
        // handled the same way.
        switch (msg.what) {
            case 2:
                if (webView != null) {
                    // Clearing the flag lets onPageStarted record URLs again. Example: if a load
                    // of page B fails, currentUrl is still B, so the reload retries B; if no URL
                    // was recorded, the intent URL is used.
                    isLoadingLocalHtml = false;
                    if (TextUtils.isEmpty(currentUrl)) {
                        webView.loadUrl(resolveConsultUrl());
                    } else {
                        webView.loadUrl(currentUrl);
                    }
                }
                break;
            case 5:
            case 7:
                if (webView != null) {
                    // Loading is stopped first so the failing load cannot replace the error page.
                    webView.stopLoading();
                    webView.loadUrl(HTML_FILE_WEB_ERROR);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化webView
        initUiViews();
        initData();
    }

    @Override
    public void onBackPressed() {
        // Closes the activity when there is no view, no intent URL, or the error page is showing;
        // otherwise it steps back through WebView history while there is any.
        if (webView == null) {
            super.onBackPressed();
        } else if (TextUtils.isEmpty(consultUrl)) {
            super.onBackPressed();
        } else if (webView.getUrl().equals(HTML_FILE_WEB_ERROR)) {
            super.onBackPressed();
        } else if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    private void initUiViews() {
        frameLayout = findViewById(R.id.web_Container);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView = new LollipopFixedWebView(this);
        webView.setLayoutParams(layoutParams);
        // Appends " booster/<version>(<channel>)" to the default user agent so pages can identify
        // the app; a null agent is treated as empty.
        if (webView.getSettings() != null) {
            String userAgentString = webView.getSettings().getUserAgentString();
            if (userAgentString == null) {
                userAgentString = "";
            }
            webView.getSettings()
                    .setUserAgentString(userAgentString + " booster/" + AppBuildConfig.VERSION_NAME + "(" + AppBuildConfig.CHANNEL_ID + ")");
            // 100 keeps text at its designed size whatever the system font scale.
            webView.getSettings().setTextZoom(100);
        }
        // Index 0 places the WebView beneath any other children of the container.
        frameLayout.addView(webView, 0);
    }

    private void initData() {
        timer = new LoadTimer();
        loadConsultPage();
    }


    private String resolveConsultUrl() {
        // Side effect: stores the intent URL in consultUrl, which onBackPressed depends on.
        consultUrl = getIntent().getStringExtra(COMMON_WEB_URL);
        Rlog.d("web_url_back", " consultUrl:" + consultUrl);
        return consultUrl;
    }

    public void loadConsultPage() {
        // Guard so the settings, client and JavaScript bridge are installed, and the first load
        // happens, only once.
        if (consultPageLoaded)
            return;
        consultPageLoaded = true;
        webViewClient = new ActivityWebViewClient();
        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(webViewClient);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        //允许混合加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // When offline, cached copies are used before the network, so a page seen before can still
        // show.
        if (AbstractNetworkHelper.isConnected(WebActivity.this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webView.setInitialScale(97);
        // H5页面标题
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Title callbacks can arrive after the activity is gone, so the toolbar is only
                // touched while it is still alive.
                if (LifeCycleChecker.isActivitySurvival(WebActivity.this)) {
                    setUpToolBar(R.id.title, title);
                }
            }
        });
        // Page scripts reach JsBridge as the global object Android.
        webView.addJavascriptInterface(new JsBridge(), "Android");
        webView.loadUrl(resolveConsultUrl());
    }

    final class LoadTimer extends CountDownTimer {

        public LoadTimer() {
            // 15000 ms in total with 1000 ms ticks; onTick does nothing, so only expiry matters.
            super(15000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Rlog.e("Timer", "onFinish");
            if (webView != null) {
                // The flag is set before loading so the error page and what follows it are not
                // recorded as currentUrl.
                isLoadingLocalHtml = true;
                webView.stopLoading();
                webView.loadUrl(HTML_FILE_WEB_ERROR);
            }
        }

    }

    final class ActivityWebViewClient extends WebViewClient {

        /**
         * Referer value sent with the payment pages reloaded in shouldOverrideUrlLoading.
         */
        String referer = AppBuildConfig.HOST_ADDRESS;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Rlog.d("web_url_back1", "shouldOverrideUrlLoading url:" + url);
            Rlog.d("webUrl", "shouldOverrideUrlLoading_url:" + url);
            if (url == null) {
                return false;
            }
            // App schemes are handed to another app through ACTION_VIEW; if no activity can take
            // them, the exception path returns false and the WebView handles the URL itself.
            try {
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            // Matching pages are reloaded in this view with the Referer header added; returning
            // true cancels the WebView's own load, which would lack the header.
            if (url.contains("https://wx.tenpay.com")) {
                Map<String, String> header = new HashMap<>();
                header.put("Referer", referer);
                view.loadUrl(url, header);
                return true;
            } else if (url.startsWith("mqqwpa://")) {
                // This scheme is always consumed: it opens when the package is installed,
                // otherwise a toast shows, and it is never loaded in the WebView.
                try {
                    if (ApkUtils.checkApkExist(WebActivity.this, "com.tencent.mobileqq")) {
                        Intent mIntent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        startActivity(mIntent);
                    } else {
                        ToastHelper.show("本机未安装QQ应用");
                    }
                } catch (Exception e) {
                    ConsoleLogger.printMessage(e.getMessage());
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Rlog.d("webUrl", "onPageStarted_url:" + url);
            // Cancel then start restarts the 15-second countdown for each real page, so only the
            // latest load can time out; the error page is never timed.
            if (!HTML_FILE_WEB_ERROR.equals(url)) {
                if (timer != null) timer.cancel();
                if (timer != null) timer.start();
            }
            if (!isLoadingLocalHtml && !HTML_FILE_WEB_ERROR.equals(url)) {
                currentUrl = url;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Rlog.d("web_url_back1", "onPageFinished url:" + url);
            if (isFinishing()) return;
            if (!HTML_FILE_WEB_ERROR.equals(url)) {
                if (timer != null) timer.cancel();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This callback gives no main-frame flag; -1 sends message 5 and other codes send 7,
            // and both end in the error page through handleMessage.
            if (timer != null) timer.cancel();
            if (webView != null) {
                isLoadingLocalHtml = true;
                if (errorCode == -1) {
                    messageHandler.sendEmptyMessage(5);
                } else {
                    messageHandler.sendEmptyMessage(7);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This variant also fires for subresources such as images; only a main-frame failure
            // replaces the page.
            if (!request.isForMainFrame()) return;
            if (timer != null) timer.cancel();
            if (webView != null) {
                isLoadingLocalHtml = true;
                if (error.getErrorCode() == -1) {
                    messageHandler.sendEmptyMessage(5);
                } else {
                    messageHandler.sendEmptyMessage(7);
                }
            }
        }

    }

    /**
     * The order matters: loading and JavaScript stop, and the view is detached from its parent,
     * before destroy. API 17 and below blank the view with clearView; newer versions load
     * about:blank.
     */
    private void releaseWebView() {
        if (webView == null) {
            Rlog.d("webActivity_back", "releaseWebView webView == null");
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        Rlog.d("webActivity_back", "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        // false clears only the in-memory cache and keeps the disk cache files.
        webView.clearCache(false);
        webView.clearHistory();
        webView.removeAllViews();

        webView.destroy();
    }

    @Override
    public void onDestroy() {
        // The timer and queued messages are cancelled first so neither can call loadUrl on the
        // WebView after it is destroyed below.
        if (timer != null) timer.cancel();
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (webView != null) {
            Rlog.d("webActivity_back", "releaseWebView");
            releaseWebView();
        }
    }


    final class JsBridge {

        @JavascriptInterface
        public void callToast(final String msg) {
            if (messageHandler != null) {
                messageHandler.post(() -> showToast(msg));
            }
        }

        private void showToast(String msg) {
            ToastHelper.show(msg);
        }

        @JavascriptInterface
        public void CallReload() {
            // The reload is queued as message 2 only when the device is connected; otherwise the
            // user gets a toast instead.
            if (AbstractNetworkHelper.isConnected(WebActivity.this)) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(2);
                }
            } else {
                ToastHelper.show("请检查网络设置");
            }
        }
    }

}
