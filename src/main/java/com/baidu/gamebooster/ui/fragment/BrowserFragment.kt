/*
 * Shows a web page in a WebView, using a link rebuilt from the data URI of an incoming Intent.
 * onIntent can arrive before the view exists. In that case it only stores the intent, and initView
 * replays it once the WebView is set up. The back button steps back through the WebView's history,
 * and the custom client logs each request URL it sees.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Intent
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.baidu.ybb.R

class BrowserFragment: BaseFragment() {

    private var intent: Intent? = null

    /**
     * Only initView sets this to true. Until then, onIntent must not touch the lateinit agentWeb.
     */
    private var inited = false

    // 从启动意图的数据中拼出要加载的链接
    private fun getDataFromBrowser(intent: Intent): String? {
        val uri = intent.data
        if (uri != null) {
            try {
                val scheme = uri.scheme
                val host = uri.host
                val path = uri.path
                val queryString = uri.query
                Log.d("******", "Scheme: $scheme\nhost: $host\npath: $path\nquery: $queryString")
                return if (queryString != null) "$scheme://$host$path?$queryString" else "$scheme://$host$path"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    // 视图未初始化时先保存意图，初始化完成后再加载
    fun onIntent(intent: Intent?) {
        if (!inited) {
            this.intent = intent
            return
        }
        // If the stored intent was null, nothing is loaded.
        intent?.let {
            val url: String? = getDataFromBrowser(intent)
            agentWeb.loadUrl(url)
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_broswer
    }

    private lateinit var agentWeb: WebView

    override fun initView(rootView: View) {
        // The listener reads agentWeb only when clicked, and by then the next line has already
        // assigned it.
        rootView.findViewById<View>(R.id.boost_back).setOnClickListener {
            agentWeb.goBack()
        }
        agentWeb = rootView.findViewById(R.id.web_view)
        agentWeb.settings.javaScriptEnabled = true
        agentWeb.webViewClient = CustomWebViewClient()
        // This is set after agentWeb is assigned, so the replayed onIntent call below takes the
        // loading branch instead of storing the intent again.
        inited = true
        intent?.let {
            onIntent(it)
        }
    }

    inner class CustomWebViewClient : WebViewClient() {
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            Log.d("*****", request!!.url.toString())
            return super.shouldInterceptRequest(view, request)
        }
    }
}
