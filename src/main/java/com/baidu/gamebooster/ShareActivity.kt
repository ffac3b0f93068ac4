/*
 * Shows a bottom sheet of four share targets over a tappable backdrop and hands the chosen target
 * to ShareManager. onCreate sets up the window, the views and the handler. It then reads an
 * optional ShareInfo extra, fills the grid from the image and name arrays, and builds shareParams
 * once. Next it creates both slide animations and the click listeners, then posts ACTIVITY_CREATED
 * after 500 ms, and the handler starts the slide-in. A tap on the backdrop or on a grid item
 * starts the slide-out, whose end posts ANIMATION_END, and the handler then finishes the activity.
 */
package com.baidu.gamebooster

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast

import cn.sharesdk.framework.Platform
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.tencent.qzone.QZone
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.share.ShareInfo
import com.baidu.gamebooster.share.ShareManager
import com.baidu.gamebooster.utils.ClickUtil
import com.baidu.ybb.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 分享Activity
 */
class ShareActivity : Activity() {
    /**
     * Created in initHandler on onCreate's thread; onDestroy clears pending messages and nulls it,
     * so later handler?. calls post nothing.
     */
    private var handler: Handler? = null
    /**
     * Slide-in animation, started by the handler on ACTIVITY_CREATED; its end makes the backdrop
     * clickable.
     */
    private var animationIn: TranslateAnimation? = null
    var textTwoView: TextView? = null
    var textOneView: TextView? = null
    var text_bottom: TextView? = null
    var gridView: GridView? = null

    var shareLayout: LinearLayout? = null
    var rootLayout: RelativeLayout? = null
    /**
     * Assigned in onCreate before the grid gets its adapter.
     */
    private lateinit var saImageItems: SimpleAdapter
    /**
     * Comes from the "shareInfo" extra, or from the default built in initShareParams; the !! reads
     * in the click handler rely on initShareParams having run.
     */
    internal var mShareInfo: ShareInfo? = null
    /**
     * Built once and passed to ShareManager for every target except the SinaWeibo branch, which
     * builds its own params.
     */
    internal var shareParams: Platform.ShareParams? = null

    /**
     * Parallel to name: index i pairs an icon with its label, so both arrays need the same length,
     * since onCreate loops over image.indices and reads name[i].
     */
    private val image = intArrayOf(R.drawable.app_ssdk_oks_classic_qzone, R.drawable.app_ssdk_oks_classic_wechat, R.drawable.app_ssdk_oks_classic_wechatmoments, R.drawable.app_ssdk_oks_classic_qq)
    /**
     * These labels are matched literally in onItemClick, so renaming one here also needs the
     * matching comparison changed there.
     */
    private val name = arrayOf("QQ空间", "微信好友", "微信朋友圈", "QQ")

    lateinit var context: Context
    internal var animationOut: TranslateAnimation? = null

    companion object {
        /**
         * Message codes for the handler: ANIMATION_END finishes the activity, and ACTIVITY_CREATED
         * starts the slide-in.
         */
        private val ANIMATION_END = 10
        private val ACTIVITY_CREATED = 101
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val win = getWindow()
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val winParams = win.attributes
        // ORs keep-screen-on into the existing flags so the fullscreen flag set just above is not
        // cleared.
        winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        winParams.alpha = 1.0f
        win.setAttributes(winParams)
        setContentView(R.layout.activity_share)
        initView()
        initHandler()
        val intent = intent
        // The nullable cast yields null when the extra is absent; an extra of another Serializable
        // type would throw ClassCastException.
        mShareInfo = intent.getSerializableExtra("shareInfo") as ShareInfo?
        val shareList = ArrayList<HashMap<String, Any>>()
        for (i in image.indices) {
            val shareMap = HashMap<String, Any>()
            shareMap["ItemImage"] = image[i]
            shareMap["ItemText"] = name[i]
            Log.d("fix_bug", "shareActivity_HashMap:" + name[i])
            shareList.add(shareMap)
        }
        // The key order matches the id order: ItemImage goes to imageView1 and ItemText to
        // textView1 in item_share.
        saImageItems = SimpleAdapter(context, shareList, R.layout.item_share, arrayOf("ItemImage", "ItemText"), intArrayOf(R.id.imageView1, R.id.textView1))
        gridView!!.setAdapter(saImageItems)

        Log.d("fix_bug", "shareActivity_shareList:" + shareList.size)
        // get(0) would throw on an empty list; the list has one entry per image element.
        Log.d("fix_bug", "shareActivity_shareList:" + shareList.get(0).entries)
        // Must run before any grid tap, because the item handler dereferences mShareInfo and
        // passes shareParams.
        initShareParams()
        setAnimation()
        initEvents()
        // The backdrop stays unclickable until animationIn ends, so a tap outside cannot start the
        // slide-out while the slide-in is still running. setOnClickListener in initEvents made it
        // clickable, so this comes after it.
        rootLayout!!.isClickable = false
        // The slide-in starts 500 ms after onCreate, through the handler rather than directly.
        handler?.sendEmptyMessageDelayed(ACTIVITY_CREATED, 500)

    }

    private fun initView() {
        gridView = findViewById(R.id.share_gridView)
        rootLayout = findViewById(R.id.shareParentLayout)
        text_bottom = findViewById(R.id.text_bottom)
        textOneView = findViewById(R.id.text_one)
        textTwoView = findViewById(R.id.text_two)
        shareLayout = findViewById<LinearLayout>(R.id.layout_share)
    }

    /**
     * 处理消息
     */
    private fun initHandler() {
        // onCreate runs on the main thread, so this handler delivers its messages on the main
        // looper.
        handler = object : Handler(Looper.myLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == ACTIVITY_CREATED) {
                    shareLayout!!.startAnimation(animationIn)
                } else if (msg.what == ANIMATION_END) {
                    finish()
                }
            }
        }
    }


    private fun setAnimation() {
        // All three text views are hidden each time setAnimation runs, leaving only the grid in
        // the sheet.
        textOneView!!.visibility = View.GONE
        text_bottom!!.visibility = View.GONE
        textTwoView!!.visibility = View.GONE
        // A fromY of 1.0 RELATIVE_TO_SELF offsets the layout by its own height: a 400 px tall
        // sheet starts 400 px lower and rises to 0 over 300 ms.
        animationIn = TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f)
        animationIn!!.duration = 300
        // fillAfter keeps the sheet at the animation's end position once it stops.
        animationIn!!.fillAfter = true
        animationIn!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                shareLayout?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                rootLayout!!.isClickable = true
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })


        // This is the reverse of animationIn: the sheet moves from 0 down by its own height, and
        // fillAfter keeps it there until finish runs.
        animationOut = TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f)
        animationOut!!.duration = 300
        animationOut!!.fillAfter = true
        animationOut!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // Finishing happens 100 ms after the slide-out ends, through ANIMATION_END in the
                // handler.
                handler?.sendEmptyMessageDelayed(ANIMATION_END, 100)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
    }

    /**
     * 初始化各种事件监听
     */
    private fun initEvents() {
        rootLayout!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // ClickUtil's check runs first; the 1500 ms window below then allows one slide-out
                // per period. Example: a tap at t=1000 passes, a tap at t=2200 is ignored (gap
                // 1200), and a tap at t=2600 passes.
                if (ClickUtil.isFastDoubleClick) {
                    return
                }
                val current = System.currentTimeMillis()
                if (current - rootLayoutClickTime > 1500) {
                    rootLayoutClickTime = current
                    if (shareLayout != null && animationOut != null) {
                        shareLayout!!.startAnimation(animationOut)
                    }
                }
            }
        })

        gridView!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int,
                                     id: Long) {
                val current = System.currentTimeMillis()
                // This throttle uses its own timestamp, itemClickTime. Both timestamps start at 0,
                // so the first tap always passes.
                if (current - itemClickTime > 1500) {
                    itemClickTime = current
                    // getItemAtPosition returns the HashMap built in onCreate, and the branch is
                    // chosen by its ItemText value.
                    val map = parent.getItemAtPosition(position) as HashMap<*, *>
                    if ("新浪微博" == map["ItemText"]) {
                        val sharePlatformParams = Platform.ShareParams()
                        sharePlatformParams.text = mShareInfo!!.shareText + mShareInfo!!.shareLinkUrl
                        sharePlatformParams.imageUrl = mShareInfo!!.shareImageUrl
                        ShareManager.getInstance()!!.shareToPlatform(SinaWeibo.NAME, sharePlatformParams)

                    } else if ("微信朋友圈" == map["ItemText"]) {
                        // Sharing runs only when the package below is installed; otherwise a toast
                        // is shown and no share happens.
                        if (isApkInstalled(context, "com.tencent.mm")) {
                            ShareManager.getInstance()!!.shareToPlatform(WechatMoments.NAME, shareParams)

                            // The stat event is sent on the IO dispatcher and does not block the
                            // share call; any exception is printed and swallowed.
                            GlobalScope.launch(Dispatchers.IO) {
                                try {
                                    AppStat.eventCommonStatInfo(this@ShareActivity, "page_share", "event_click_wechat_moments_share")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        } else {
                            Toast.makeText(this@ShareActivity, "目前您的微信客户端版本过低，或者未安装微信客户端，需要安装微信客户端才能分享", Toast.LENGTH_SHORT).show()

                        }
                    } else if ("微信好友" == map["ItemText"]) {
                        if (isApkInstalled(context, "com.tencent.mm")) {
                            GlobalScope.launch(Dispatchers.IO) {
                                try {
                                    AppStat.eventCommonStatInfo(this@ShareActivity, "page_share", "event_click_wechat_share")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            ShareManager.getInstance()!!.shareToPlatform(Wechat.NAME, shareParams)

                        } else {
                            Toast.makeText(this@ShareActivity, "目前您的微信客户端版本过低，或者未安装微信客户端，需要安装微信客户端才能分享", Toast.LENGTH_SHORT).show()
                        }
                    } else if ("QQ空间" == map["ItemText"]) {
                        if (isApkInstalled(context, "com.tencent.mobileqq")) {
                            GlobalScope.launch(Dispatchers.IO) {
                                try {
                                    AppStat.eventCommonStatInfo(this@ShareActivity, "page_share", "event_click_qz_one_share")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            ShareManager.getInstance()!!.shareToPlatform(QZone.NAME, shareParams)
                        } else {
                            Toast.makeText(this@ShareActivity, "目前您的QQ客户端版本过低，或者未安装QQ客户端，需要安装QQ客户端才能分享", Toast.LENGTH_SHORT).show()
                        }
                    } else if ("QQ" == map["ItemText"]) {
                        if (isApkInstalled(context, "com.tencent.mobileqq")) {
                            GlobalScope.launch(Dispatchers.IO) {
                                try {
                                    AppStat.eventCommonStatInfo(this@ShareActivity, "page_share", "event_click_qq_share")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            ShareManager.getInstance()!!.shareToPlatform(QQ.NAME, shareParams)
                        } else {
                            Toast.makeText(this@ShareActivity, "目前您的QQ客户端版本过低，或者未安装QQ客户端，需要安装QQ客户端才能分享", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The slide-out starts after every throttled item tap, whether the share ran,
                    // a toast was shown, or no label matched.
                    shareLayout?.startAnimation(animationOut)
                }
            }
        })
    }

    /**
     * 初始化分享Params
     */
    private fun initShareParams() {
        // A default ShareInfo is used when no extra was passed, so the !! reads below cannot meet
        // a null.
        if (mShareInfo == null) {
            mShareInfo = ShareInfo(
                    "邀您使用免费加速器",
                    "超多游戏支持加速，海量加速节点，国内外手游想玩就玩",
                    "https://www.booster.example",
                    imageTranslateUri(this, R.mipmap.ic_launcher)
            )
        }
        // The params object is created only once; the fields below overwrite it on each call.
        if (shareParams == null) {
            shareParams = cn.sharesdk.framework.Platform.ShareParams()
        }
        shareParams?.shareType = 4
        // Title and site both take shareTitle; text and comment take shareText; titleUrl, url and
        // siteUrl all take shareLinkUrl.
        shareParams?.title = mShareInfo!!.shareTitle
        shareParams?.titleUrl = mShareInfo!!.shareLinkUrl
        shareParams?.text = mShareInfo!!.shareText
        shareParams?.imageUrl = mShareInfo!!.shareImageUrl
        shareParams?.url = mShareInfo!!.shareLinkUrl

        shareParams?.site = mShareInfo!!.shareTitle
        shareParams?.comment = mShareInfo!!.shareText
        shareParams?.siteUrl = mShareInfo!!.shareLinkUrl
    }

    private fun imageTranslateUri(context: Context, resId: Int): String {
        val resources = context.resources
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(resId) + '/'.toString()
                + resources.getResourceTypeName(resId) + '/'.toString()
                + resources.getResourceEntryName(resId)).toString()
    }

    /**
     * Finishes only when shareLayout exists and is VISIBLE; it does nothing otherwise.
     */
    private fun onFinishShare() {
        if (shareLayout != null) {
            if (shareLayout!!.visibility == View.VISIBLE) {
                finish()
            }
        }
    }

    /**
     * 检测是否安装指定的软件
     */
    internal fun isApkInstalled(context: Context?, packageName: String?): Boolean {
        // A null or empty name returns false before the PackageManager is queried.
        if (packageName == null || "" == packageName) {
            return false
        }
        var info: PackageInfo?
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that maps to false; a null context throws at the !!.
            info = context!!.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            info = null
        }

        return info != null
    }

    /**
     * Timestamps of the last accepted grid tap and backdrop tap, compared against the current time
     * in milliseconds.
     */
    private var itemClickTime = 0L
    private var rootLayoutClickTime = 0L

    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            // Removes any pending ACTIVITY_CREATED or ANIMATION_END message, so neither the
            // slide-in nor finish runs after destruction.
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
    }
}
