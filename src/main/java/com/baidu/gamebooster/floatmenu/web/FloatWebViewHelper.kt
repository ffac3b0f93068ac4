/*
 * Connects a WebView and a title TextView to a float-window web page so that calls can go both
 * ways. The constructor enables JavaScript and storage and registers an object that the page
 * reaches as RFB. loadUrl records the address that getUrl later returns and then loads it. The
 * page drives native state through RFB (an enter flag, the device id and the title text). Tapping
 * the title calls a function back in the page.
 */
package com.baidu.gamebooster.floatmenu.web

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.baidu.gamebooster.G
import com.baidu.gamebooster.base.AppConfig

class FloatWebViewHelper(context: Context, private val mWebView: WebView, private val mWebTitle: TextView) {
    private var mUrl: String? = null
    private val mContext = context;

    fun getUrl(): String? {
        return mUrl
    }

    init {
        val webSetting = mWebView.settings
        webSetting.javaScriptEnabled = true
        webSetting.databaseEnabled = true
        webSetting.domStorageEnabled = true
        webSetting.blockNetworkImage = false

        // RFB is the global name the page uses to call the methods of RFBJavaScriptInterface.
        mWebView.addJavascriptInterface(RFBJavaScriptInterface(), "RFB")
        mWebView.webChromeClient = CustomWebChromeClient()
        mWebView.webViewClient = CustomWebViewClient()
        // Tapping the title runs window.seasonSelectOpen in the current page, so the loaded page
        // has to define that function.
        mWebTitle.setOnClickListener {
            mWebView.loadUrl("javascript:window.seasonSelectOpen()")
        }
    }

    fun loadUrl(url: String) {
        mUrl = url
        if (null != url) {
            mWebView.loadUrl(url)
        }
    }

    fun clearWeb() {
        mWebView.stopLoading()
        mWebView.clearCache(true)
        // Loading an empty document blanks the view after the cache is cleared, while mUrl keeps
        // its last value.
        mWebView.loadData("<html><head></head><body></body></html>", "text/html", "utf-8")
    }

    /**
     * H5调用的JavaScript对象
     */
    inner class RFBJavaScriptInterface {
        @JavascriptInterface
        fun callSetYunDingEnter(enter: Boolean) {
            // Hands the page's flag to AppConfig, and callShowYunDingEnterStatus asks AppConfig
            // for the current value.
            AppConfig.setShowYunDingEnter(mContext, enter)
            Log.d("&&&&&&&&&&&", "callSetYunDingEnter enter=" + enter)
        }

        //返回是否开启了云顶挑战
        @JavascriptInterface
        fun callShowYunDingEnterStatus(): Boolean {
            Log.d("&&&&&&&&&&&", "callShowYunDingEnterStatus")
            return AppConfig.isShowYunDingEnter(mContext)
        }

        @JavascriptInterface
        fun callUniqueId(): String? {
            Log.d("&&&&&&&&&&&", "callUniqueId")
            return G.cuid
        }

        @JavascriptInterface
        fun callH5CanGoBack(enable: Boolean) {
            Log.d("&&&&&&&&&&&", "callH5CanGoBack")
        }

        @JavascriptInterface
        fun callShowSeasonName(seasonName: String) {
            Log.d("&&&&&&&&&&&", "callShowSeasonName")
            val webTitle=mWebTitle;
            // JavascriptInterface methods run off the UI thread, so the text is set through post
            // on the view's own thread.
            webTitle?.post {
                webTitle.text=seasonName
            }
        }
    }

    /**
     * 自定义WebChromeClient
     */
    inner class CustomWebChromeClient : WebChromeClient() {

    }

    /**
     * 自定义WebViewClient
     */
    inner class CustomWebViewClient : WebViewClient() {
    }
}
