/*
 * Hosts a single WebView page whose URL and optional title come from the launching activity's
 * intent, adding app identity headers, query parameters and a login cookie for ybb hosts. initView
 * wires everything together: it saves the start URL's host, installs the JavaScript bridge and the
 * chrome and view clients, loads the page, and handles downloads through a permission check, then
 * DownloadManager. CustomWebViewClient sets bridgeAllowed on each page start, and the RFB bridge
 * methods read it. The page itself sets canH5GoBack through the bridge, and onBackPressed reads
 * that flag before stepping back through WebView history.
 */
package com.baidu.gamebooster.ui.fragment

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.baidu.gamebooster.G
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.base.AppConfig
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.receiver.WebDownReceiver
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.gamebooster.ui.dlg.YunDingSkillDialog
import com.baidu.gamebooster.utils.FileMimeUtil
import com.baidu.ybb.BuildConfig
import com.baidu.ybb.R

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Random

import kotlinx.coroutines.launch

class WebFragment : BaseFragment() {

    private lateinit var titleTv: TextView
    private lateinit var titleRightTv: TextView
    /**
     * Written only by the page through callH5CanGoBack; while false, onBackPressed never navigates
     * the WebView history.
     */
    private var canH5GoBack: Boolean = false
    /**
     * Host of the URL first loaded in initView; each later page must match it before the gated
     * bridge methods answer.
     */
    private var allowedHost: String? = null
    /**
     * Volatile because JavaScript interface methods are called off the UI thread, while
     * onPageStarted writes this flag on it.
     */
    @Volatile
    private var bridgeAllowed: Boolean = false
    companion object {
        /**
         * Process-wide flag, so the login cookie is written at most once per process, even across
         * several fragments.
         */
        var isSetCookies = false

    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_web
    }

    /**
     * Assumes the activity intent carries "url"; the "title" extra may be null and then comes from
     * onReceivedTitle.
     */
    override fun initView(rootView: View) {
        titleTv = rootView.findViewById(R.id.title)
        titleRightTv = rootView.findViewById(R.id.title_right)
        val activity = requireActivity()
        val url = activity.intent.getStringExtra("url")
        val title = activity.intent.getStringExtra("title")
        // Returning here skips all WebView setup, so agentWeb stays uninitialised for a fragment
        // whose activity is finishing.
        if (url == null) {
            requireActivity().finish()
            return
        }
        titleTv.text = title
        // Captured before the first load so the first onPageStarted can compare against it; a URL
        // without a host gives null here.
        allowedHost = Uri.parse(url).host
        with(rootView.findViewById<WebView>(R.id.boost_web_view).also { agentWeb = it }) {
            settings.apply {
                javaScriptEnabled = true
                databaseEnabled = true
                domStorageEnabled = true
                blockNetworkImage = false
            }
            addJavascriptInterface(RFBJavaScriptInterface(), "RFB")
            webChromeClient = CustomWebChromeClient()
            webViewClient = CustomWebViewClient()
            this@WebFragment.loadUrl(url)
        }

        rootView.findViewById<View>(R.id.boost_back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        // The listener launches a coroutine so the permission dialog and request can suspend
        // without blocking the WebView callback.
        agentWeb.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            lifecycleScope.launch {
                try {
                    val list = mutableListOf(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                    )
                    val unGrantedList = getUnGrantedPermission(list)
                    // Downloads at once when both storage permissions are already held; otherwise
                    // the user must first accept the dialog, then grant the permissions.
                    if (unGrantedList.isEmpty()) {
                        downloadFile(url, userAgent, contentDisposition, mimeType, contentLength)
                    }else{
                        val s = CommonDialog.showDownloadInstallPermissionDialog(requireContext())
                        // A declined dialog ends the download silently, with no toast.
                        if (!s){
                            return@launch
                        }
                        val requestSuc = requestUserPermission(list)
                        if (requestSuc) {
                            downloadFile(url, userAgent, contentDisposition, mimeType, contentLength)
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    context?.let {
                        Toast.makeText(it, "下载失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }

        }
        titleRightTv.setOnClickListener {
            // Opens the assistant page in a new WebActivity with an empty title, so that page's
            // heading comes from its own document title.
            val url = if (G.isTest(requireContext())) {
                "http://test.webhost.example/lander/mobile/clouda/assistant.html"
            } else {
                "https://www.webhost.example/lander/mobile/clouda/assistant.html"
            }
            WebActivity.go(requireContext(), "",url)
        }
    }

    private lateinit var agentWeb: WebView

    /**
     * Exposed to page scripts as window.RFB; callUniqueId and callSetYunDingEnter answer only
     * while bridgeAllowed is true.
     */
    inner class RFBJavaScriptInterface {
        @android.webkit.JavascriptInterface
        fun callUniqueId(): String {
            Log.d("&&&&&&&&&&&", "callUniqueId")
            // On a page from another host the script receives an empty string instead of the id.
            if (!bridgeAllowed) {
                return ""
            }
            return G.cuid
        }

        @android.webkit.JavascriptInterface
        fun callSetYunDingEnter(enter: Boolean) {
            Log.d("&&&&&&&&&&&", "callSetYunDingEnter enter=$enter")
            if (!bridgeAllowed) {
                return
            }
            AppConfig.setShowYunDingEnter(requireContext(), enter)
        }

        @android.webkit.JavascriptInterface
        fun callShowYunDingEnterStatus(): Boolean {
            Log.d("&&&&&&&&&&&", "callShowYunDingEnterStatus")
            return AppConfig.isShowYunDingEnter(requireContext())

        }

        @android.webkit.JavascriptInterface
        fun callShowSeasonName(seasonName:String){
            Log.d("&&&&&&&&&&&", "callShowSeasonName")

        }
        @JavascriptInterface
        fun callH5CanGoBack(enable:Boolean){
            Log.d("&&&&&&&&&&&", "callH5CanGoBack")
            // Stored directly with no host check; the next back press reads it.
            canH5GoBack = enable
        }
    }

    inner class CustomWebChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            // Runs on the lifecycle scope, so the view updates happen on the main thread, not on
            // the WebView callback thread.
            lifecycleScope.launch {
                val stringExtra = activity?.intent?.getStringExtra("title")
                // An explicit title from the intent always wins, and then page titles are ignored
                // entirely.
                if (TextUtils.isEmpty(stringExtra)) {
                    if (title != null) {
                        titleTv.text = title
                        // Only this exact page title reveals the right-hand title button and may
                        // show the skill dialog; any other title hides the button again.
                        if ("云顶攻略助手" == title) {
                            if (titleRightTv != null) {
                                titleRightTv.visibility = View.VISIBLE
                                showYunDingSkill()
                            }
                        } else {
                            titleRightTv.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows YunDingSkillDialog at most once per install: the flag is saved before the dialog
     * opens, and a saved isShowYDFloat also suppresses it.
     */
    private fun showYunDingSkill() {
        val isShowYDSkill =
            requireContext().getSharedPreferences("YunDing", Context.MODE_PRIVATE)
                .getBoolean("isShowYDSkill", false)
        val isShowYDFloat =
            requireContext().getSharedPreferences("YunDing", Context.MODE_PRIVATE)
                .getBoolean("isShowYDFloat", false)
        if (!isShowYDSkill && !isShowYDFloat){
            requireContext().getSharedPreferences("YunDing", Context.MODE_PRIVATE).apply {
                edit().putBoolean("isShowYDSkill", true).apply()
            }
            YunDingSkillDialog(requireContext()).show()
        }
    }

    inner class CustomWebViewClient : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?,
        ) {
            // Any certificate error cancels that load, so the page stays blank rather than loading
            // anyway.
            handler?.cancel()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Recomputed for every page start, so going to another host turns the gated bridge
            // methods off until the start host loads again.
            bridgeAllowed = url != null && Uri.parse(url).host == allowedHost
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request!!.url.toString()
            return if (url.contains("?ybb")) {
                val param = Uri.parse(url).getQueryParameter("ybb")
                if (param != null) {
                    when (param) {
                        "browser" -> {
                            openBrowser(requireContext(), url)
                            true
                        }
                        else -> {
                            super.shouldOverrideUrlLoading(view, request)

                        }
                    }
                } else {
                    super.shouldOverrideUrlLoading(view, request)

                }
            } else {
                super.shouldOverrideUrlLoading(view, request)

            }
        }

        /**
         * 本地访问指定路径，读取assets里面的exit.html文件
         */
        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest,
        ): WebResourceResponse? {
            val url = request.url.toString()
            Log.d("&&&&&&&", url)
            if (url.startsWith("http://localhost")) {
                val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                val mimeType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                try {
                    // 获取assets文件夹下的exit.html文件的InputStream对象
                    val open = context!!.assets.open("exit.html")
                    // 将读取到的文件构造成WebResourceResponse返回给WebView
                    return WebResourceResponse(mimeType, "utf-8", open)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Returning null lets the WebView try the real network request.
                    return null
                }
            }
            return super.shouldInterceptRequest(view, request)
        }

        override fun onPageFinished(view: WebView, url: String) {
            try {
                //注入JS
                injectScriptFromNetWork(view)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.onPageFinished(view, url)
        }

        @Throws(IOException::class)
        private fun injectJqueryFromNetWork(view: WebView) {
            // 获取assets文件夹下的js文件的InputStream对象
            val inputStream = context!!.assets.open("jquery-3.5.1.min.js")
            val buffered = ByteArray(1024)
            val byteArrayOutputStream = ByteArrayOutputStream()
            while (true) {
                val read: Int = inputStream.read(buffered)
                if (read <= 0) {
                    break
                }
                byteArrayOutputStream.write(buffered, 0, read)
            }
            byteArrayOutputStream.close()
            inputStream.close()
            val js: String = byteArrayOutputStream.toString()
            Log.d("#####", js)
            // Running the library through a javascript: URL defines $ in the current page before
            // the hide calls use it.
            view.loadUrl("javascript:$js")
        }

        private fun injectScriptFromNetWork(view: WebView) {
            injectJqueryFromNetWork(view)
            // These calls depend on the jQuery injected just before; if injection throws,
            // onPageFinished skips them.
            view.loadUrl("""javascript:$("a[data-testid='signup-signin-link']").hide()""")
            view.loadUrl("""javascript:$("div[class='grid-page-mobile__content-footer']").hide()""")
        }
    }

    /**
     * Returns true only when the page has allowed going back and the WebView has history, after
     * stepping back one entry; false lets the caller handle the back press.
     */
    fun onBackPressed(): Boolean {
        return if (canH5GoBack){
            if (agentWeb.canGoBack()) {
                agentWeb.goBack()
                return true
            }
            false
        }else{
            false
        }
    }

    private fun loadUrl(url: String) {
        // Only URLs containing this host string get the cookie, headers and extra query
        // parameters; all others load unchanged.
        if (url.contains("ybb.baidu.com")) {
            try {
                var bduss = BoosterEngine.boosterAppRepository.getBduss()
                // Writes the login cookie only when a user is logged in and no earlier load in
                // this process has set it.
                if (BoosterEngine.isLogin() && !isSetCookies) {
                    val cookieSyncManager = CookieSyncManager.createInstance(requireContext())
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.setAcceptCookie(true)
                    cookieManager.setCookie(
                        "https://baidu.com",
                        "BDUSS=" + bduss
                    )
                    cookieSyncManager.sync()
                    isSetCookies = true
                }
                val exampleHeader = HashMap<String, String>()
                exampleHeader["X-Channel-Name"] = G.getChannel(requireContext())
                exampleHeader["X-Device-Name"] = "android"
                exampleHeader["X-Client-Version"] = BuildConfig.VERSION_NAME
                exampleHeader["X-Client-Cuid"] = BoosterEngine.cuid
                exampleHeader["X-System-Version"] = Build.VERSION.SDK_INT.toString()
                // Appends the same channel, device, version, cuid and SDK values as query
                // parameters, so the server sees them even on requests without the headers.
                var uri = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("channel", G.getChannel(requireContext()))
                    .appendQueryParameter("device", "android")
                    .appendQueryParameter("appversion", BuildConfig.VERSION_NAME)
                    .appendQueryParameter("cuid", BoosterEngine.cuid)
                    .appendQueryParameter("systemversion", Build.VERSION.SDK_INT.toString())
                    .build()
                Log.d("######", "url3:$uri")
                agentWeb.loadUrl(uri.toString(), exampleHeader)
            } catch (e: Exception) {
                e.printStackTrace()
                // On any failure while building the request, the original URL is loaded with no
                // headers or parameters.
                agentWeb.loadUrl(url)
            }
        } else {
            agentWeb.loadUrl(url)
        }
    }

    private fun openBrowser(context: Context, url: String) {
        //创建一个意图对象：隐式跳转 ---> 打开浏览器
        val intent = Intent()
        //添加action属性：根据应用的不同而不同
        intent.action = Intent.ACTION_VIEW
        //BROWSABLE：能够被浏览器安全地调用
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        //设置打开的网址
        intent.data = Uri.parse(url)
        //判断是否有app可以打开
        if (context.let {
                // Checks that some activity can handle the VIEW intent before showing the chooser,
                // since startActivity would throw with no handler.
                intent.resolveActivity(it.packageManager)
            } != null) {
            context.let {
                intent.resolveActivity(
                    it.packageManager
                )
            }?.let {
                //开启浏览器
                context.startActivity(
                    Intent.createChooser(
                        intent,
                        "请选择浏览器"
                    )
                )
            }
        } else {
            // Shown when no installed app can open the link.
            Toast.makeText(context, "请下载浏览器", Toast.LENGTH_SHORT).show()
        }
    }

    private fun downloadFile(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimeType: String,
        contentLength: Long,
    ) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        var tempUrl = url
        //增加随机参数
        val num = Random().nextInt(99) % 90 + 10
        // The random num parameter is appended with & or ? depending on whether the URL already
        // has a query.
        if (url.indexOf("?") != -1) {
            tempUrl += "&num=$num"
        } else {
            tempUrl += "?num=$num"
        }
        //获取文件扩展名，来确认文件类型
        var extension: String? = if (url.contains("?")) {
            url.substring(0, url.indexOf("?"))
        } else {
            url
        }
        var fileMimeType = mimeType
        extension = FileMimeUtil.getMIMEType(extension)
        // A non-empty result from FileMimeUtil replaces the server-supplied MIME type; otherwise
        // the listener's mimeType stays.
        if (null != extension && "" != extension) {
            fileMimeType = extension
        }
        //构造文件名称用于保存
        val filename = URLUtil.guessFileName(url, contentDisposition, fileMimeType)
        // The request uses tempUrl, with its random parameter.
        saveFile(requireContext(), tempUrl, filename, fileMimeType)
    }

    private fun saveFile(
        context: Context,
        url: String,
        filename: String,
        fileMimeType: String,
    ) {
        val request = DownloadManager.Request(Uri.parse(url))
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE or DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setMimeType(fileMimeType)
        request.setAllowedOverMetered(true)
        request.setVisibleInDownloadsUi(true)
        request.setAllowedOverRoaming(true)
        // Saves into the public Downloads directory under the guessed filename; the APK path below
        // is built from the same directory and name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        val dm: DownloadManager =
            context.applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadId = dm.enqueue(request)

        // 如果是安装包，此处设置下载信息
        if (APK_MIMETYPE.equals(fileMimeType)) {
            val sdPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val apkName = sdPath.path + "/" + filename
            WebDownReceiver.setDownInfo(downloadId, apkName)
        }
        Log.d(
            "web_down_type",
            " fileMimeType = $fileMimeType -- downloadId = $downloadId"
        )
        Toast.makeText(
            requireContext(),
            "下载中，可在通知栏查看下载进度",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * MIME type compared in saveFile to decide whether a download is an installable package.
     */
    private val APK_MIMETYPE = "application/vnd.android.package-archive"

}
