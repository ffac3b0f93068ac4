/*
 * Shows the detail page for one app, picked by the package name and type found in the fragment
 * arguments. initView binds the views, sets up the click handlers and builds a horizontal
 * screenshot list. onResume registers the repository observers once, then on every resume reloads
 * the app from BoosterEngine's repository into baseApp and fills in the text, intro box, tags and
 * screenshots. The shared fields baseApp and screenshots are read later by the click handlers, the
 * adapter and handle(). handle() passes the download or launch button state to AppCommon through
 * gameDetailAppItemView, which reuses this page's icon and button views.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.CategoryActivity
import com.baidu.gamebooster.PermissionActivity
import com.baidu.gamebooster.WebActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.boosterengine.data.bean.AppType
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.H5App
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.ui.viewholder.AppCommon
import com.baidu.gamebooster.ui.viewholder.AppItemView
import com.baidu.gamebooster.ui.viewholder.GameScreenshotViewHolder
import com.baidu.gamebooster.ui.widget.ProgressButton
import com.baidu.ybb.R
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch

/**
 * The lateinit view fields are assigned in initView from the layout given by attachLayoutRes, so
 * they must not be touched before initView has run.
 */
class GameDetailFragment : BaseFragment() {

    private lateinit var icon: ImageView
    private lateinit var name: TextView
    private lateinit var btnTv: TextView
    private lateinit var version: TextView
    private lateinit var developer: TextView
    private lateinit var nsIcon: ImageView
    private lateinit var delTv: TextView
    private lateinit var gameBriefDesc: TextView
    private lateinit var rightsInfo: TextView
    private lateinit var privacyPolicy: TextView
    private lateinit var boostBack: ImageView
    private lateinit var btn: ProgressButton
    private lateinit var introduceEmptyBox: ConstraintLayout
    private lateinit var introduceDetailBox: ConstraintLayout
    private lateinit var gameScreenshotList: RecyclerView
    private lateinit var tag1: TextView
    private lateinit var tag2: TextView
    private lateinit var tag3: TextView
    private lateinit var tag4: TextView
    /**
     * Null until onResume loads a DownloadApp or HostApp; while it is null the adapter reports
     * zero items.
     */
    private var screenshots: List<String>? = null
    /**
     * Created in initView and handed this page's icon, button and text views, so AppCommon's state
     * updates land directly on these widgets.
     */
    private lateinit var gameDetailAppItemView: AppItemView.GameDetailAppItemView
    /**
     * Set in onResume; it stays null when appType is missing or matches no known type, and then
     * the click handlers and the screenshot binding do nothing.
     */
    private var baseApp: BaseApp? = null
    /**
     * Keeps onResume from adding a new pair of observers on every resume.
     */
    private var eventObserversAdded = false

    /**
     * Views are looked up through getRootView() rather than the rootView parameter.
     */
    override fun initView(rootView: View) {
        icon = getRootView().findViewById(R.id.icon)
        name = getRootView().findViewById(R.id.name)
        gameBriefDesc = getRootView().findViewById(R.id.game_brief_desc)
        boostBack = getRootView().findViewById(R.id.boost_back)
        rightsInfo = getRootView().findViewById(R.id.rights_info)
        privacyPolicy = getRootView().findViewById(R.id.privacy_policy)
        gameScreenshotList = getRootView().findViewById(R.id.game_screenshot_list)
        tag1 = getRootView().findViewById(R.id.tag1)
        tag2 = getRootView().findViewById(R.id.tag2)
        tag3 = getRootView().findViewById(R.id.tag3)
        tag4 = getRootView().findViewById(R.id.tag4)
        btn = getRootView().findViewById(R.id.btn)
        btnTv = getRootView().findViewById(R.id.btn_text)
        delTv = getRootView().findViewById(R.id.delete_download)
        version = getRootView().findViewById(R.id.version)
        developer = getRootView().findViewById(R.id.developer_info)
        introduceEmptyBox = getRootView().findViewById(R.id.introduce_empty_box)
        introduceDetailBox = getRootView().findViewById(R.id.introduce_detail_box)
        nsIcon = getRootView().findViewById(R.id.ns_icon)

        // Both intro boxes start INVISIBLE, so they keep their space but show nothing until
        // bindViewState picks one of them.
        introduceEmptyBox.visibility = View.INVISIBLE
        introduceDetailBox.visibility = View.INVISIBLE

        // Closes the whole hosting activity, not just this fragment.
        boostBack.setOnClickListener { requireActivity().finish() }
        // Only a DownloadApp opens PermissionActivity, passing its permission list under the
        // "permissions" key; taps for any other type are ignored.
        rightsInfo.setOnClickListener {
            when (baseApp) {
                is DownloadApp -> {
                    // baseApp is a mutable property, so the compiler cannot smart-cast it; a local
                    // cast copy shadows it instead.
                    val baseApp = baseApp as DownloadApp
                    requireContext().startActivity(
                        Intent(
                            context,
                            PermissionActivity::class.java
                        ).putStringArrayListExtra("permissions", baseApp.permissions as ArrayList<String>)
                    )
                }
                is HostApp -> {

                }
                else -> {

                }
            }
        }

        // For a DownloadApp, opens WebActivity with the app's privacy policy as the "url" extra
        // plus a fixed "title" extra; other types ignore the tap.
        privacyPolicy.setOnClickListener {
            when (baseApp) {
                is DownloadApp -> {
                    val baseApp = baseApp as DownloadApp
                    requireContext().startActivity(
                        Intent(
                            context,
                            WebActivity::class.java
                        ).putExtra("url", baseApp.privacyPolicy).putExtra("title","隐私政策")
                    )
                }
                is HostApp -> {

                }
                else -> {

                }
            }
        }

        // The adapter reads screenshots and baseApp at bind time, so it shows new data only after
        // notifyDataSetChanged is called.
        gameScreenshotList.adapter = object : RecyclerView.Adapter<GameScreenshotViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameScreenshotViewHolder {
                // The item is inflated with a null parent, so the layout_ attributes on the item's
                // root are not applied against the RecyclerView.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_game_screenshot_item, null)
                // activity!! throws if the fragment is detached when a holder is created.
                return GameScreenshotViewHolder(activity!!, view)
            }

            override fun onBindViewHolder(holder: GameScreenshotViewHolder, position: Int) {
                screenshots?.apply {
                    val screenshot = this[position]
                    Log.d("image###", screenshot)
                    // Only DownloadApp and HostApp screenshots are bound; for any other type the
                    // holder keeps its previous content.
                    when (baseApp) {
                        is DownloadApp -> {
                            holder.bindViewState(screenshot, baseApp as DownloadApp,position)
                        }
                        is HostApp -> {
                            holder.bindViewState(screenshot, baseApp as HostApp,position)
                        }
                        else -> {

                        }
                    }

                }
            }

            override fun getItemCount(): Int {
                return screenshots?.size ?: 0
            }
        }
        // A horizontal strip in normal (not reversed) order.
        gameScreenshotList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false)


        // Shares the page's widgets with the item-view helper so that handle() can drive the
        // button, its text and the delete label.
        gameDetailAppItemView = AppItemView.GameDetailAppItemView(requireActivity())
        gameDetailAppItemView.icon = icon
        gameDetailAppItemView.btn = btn
        gameDetailAppItemView.btnTv = btnTv
        gameDetailAppItemView.delTv = delTv
    }

    /**
     * Reloads on every resume, so coming back from another screen refreshes the details and the
     * button state.
     */
    override fun onResume() {
        super.onResume()
        // The observers are tied to this fragment's lifecycle, so they are added only once.
        if (!eventObserversAdded) {
            eventObserversAdded = true
            /**
             * 下载事件监听
             */
            BoosterEngine.boosterAppRepository.appDownloadEvent.observe(
                this,
                object : Observer<DownloadApp> {
                    override fun onChanged(downloadApp: DownloadApp?) {
                        // The event payload is not used; any download event re-runs handle() for
                        // this page's app, once baseApp has been loaded.
                        if (null != baseApp) handle()
                    }
                }
            )
            /**
             * 有新增或删除时，刷新本地数据，再刷新当前应用的状态
             */
            BoosterEngine.boosterAppRepository.appAddOrRemoveEvent.observe(
                this,
                object : Observer<String> {
                    override fun onChanged(changePackageName: String?) {
                        // The local data is refreshed first, and handle() runs only after that, so
                        // the state check sees the added or removed app; if baseApp is still null,
                        // the !! in handle throws inside its own try and is only printed.
                        lifecycleScope.launch {
                            BoosterEngine.boosterAppRepository.fetchLocalDataChange()
                            handle()
                        }
                    }
                }
            )
        }

        lifecycleScope.launch {
            try {
                // A missing package name makes the pkg!! below throw, which the outer catch
                // prints, leaving the page unfilled.
                val pkg = arguments?.getString("app_package_name")
                Log.d("*******", "packageName:$pkg")
                val appType = arguments?.getString("appType")
                Log.d("*******", "appType:$appType")

                val repository = BoosterEngine.boosterAppRepository
                //获取detail数据
                when {
                    // Matches appType against the enum names without regard to case, so "h5app"
                    // and "H5APP" both select H5App; with no match, baseApp keeps its previous
                    // value.
                    appType != null && appType?.toLowerCase() == AppType.H5App.name.toLowerCase() -> {
                        baseApp = repository.getH5AppByKey(pkg!!)
                    }
                    appType != null && appType?.toLowerCase() == AppType.DownloadApp.name.toLowerCase() -> {
                        baseApp = repository.getDownloadAppByPackageName(pkg!!)
                    }
                    appType != null && appType?.toLowerCase() == AppType.HostApp.name.toLowerCase() -> {
                        baseApp = repository.getHostAppByKey(pkg!!)
                    }
                }
                Log.d("###baseApp", baseApp.toString())
                // Binds the page only when a matching app was found; the tags are looked up by the
                // same key that was used to load the app.
                baseApp?.apply {
                    bindViewState(this)
                    val tags = repository.getTagsByKey(pkg!!)
                    handleTags(tags)
                    gameScreenshotList.adapter?.notifyDataSetChanged()
                    // screenshots is assigned after notifyDataSetChanged in this block, so the
                    // strip may show the new list only on a later refresh.
                    if (this is DownloadApp) {
                        screenshots = this.screenshot
                    }
                    if (this is HostApp) {
                        screenshots = this.screenshot
                    }


                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resets nsIcon to GONE first, so only the HostApp branch shows it.
     */
    private fun bindViewState(app: BaseApp) {
        Log.d("###detail", app.toString())
        nsIcon.visibility = View.GONE
        try {
            when (app) {
                is H5App -> {
                    // An H5App gets only its name and icon, and it always shows the empty intro
                    // box.
                    name.text = app.name
                    Glide.with(requireContext()).load(app.icon)
                        .placeholder(R.drawable.booster_icon_placeholder2).into(icon)
                    introduceDetailBox.visibility = View.GONE
                    introduceEmptyBox.visibility = View.VISIBLE
                }
                is HostApp -> {
                    // A HostApp hides the privacy and permission links, because their click
                    // handlers ignore HostApp.
                    nsIcon.visibility = View.VISIBLE
                    name.text = app.name
                    gameBriefDesc.text = app.desc
                    developer.text = "开发者：${app.developer}"
                    privacyPolicy.visibility = View.GONE
                    rightsInfo.visibility = View.GONE
                    Glide.with(requireContext()).load(app.icon)
                        .placeholder(R.drawable.booster_icon_placeholder2).into(icon)
                    // A null or empty description shows the empty box; otherwise the description
                    // box is shown.
                    if (app.desc == null || app.desc == "") {
                        introduceDetailBox.visibility = View.GONE
                        introduceEmptyBox.visibility = View.VISIBLE
                    } else {
                        introduceDetailBox.visibility = View.VISIBLE
                        introduceEmptyBox.visibility = View.GONE
                    }
                }
                is DownloadApp -> {
                    name.text = app.name
                    gameBriefDesc.text = app.desc
                    version.text = "版本号：V${app.verName}"
                    developer.text = "开发者：${app.developer}"
                    Glide.with(requireContext()).load(app.icon)
                        .placeholder(R.drawable.booster_icon_placeholder2).into(icon)
                    if (app.desc == null || app.desc == "") {
                        introduceDetailBox.visibility = View.GONE
                        introduceEmptyBox.visibility = View.VISIBLE
                    } else {
                        introduceDetailBox.visibility = View.VISIBLE
                        introduceEmptyBox.visibility = View.GONE
                        // These three checks run only when the description is non-empty; with an
                        // empty description, these views keep whatever visibility they already
                        // had.
                        if (app.privacyPolicy == null) privacyPolicy.visibility = View.GONE else privacyPolicy.visibility = View.VISIBLE
                        if (app.permissions == null) rightsInfo.visibility = View.GONE else rightsInfo.visibility = View.VISIBLE
                        if (app.developer == null) developer.visibility = View.GONE else developer.visibility = View.VISIBLE
                    }
                }
                else -> {

                }
            }
            // Runs after the fields are bound, so the button reflects the app's current install or
            // download state.
            handle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Launches in lifecycleScope and returns at once; AppCommon does the state work with the page
     * tag "page_game_detail", and any failure, including a null baseApp, is only printed.
     */
    fun handle() {
        lifecycleScope.launch {
            try {
                AppCommon.handleBaseAppState(
                    baseApp!!,
                    requireActivity(),
                    this@GameDetailFragment,
                    gameDetailAppItemView,
                    "page_game_detail"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_game_detail
    }

    /**
     * Opens CategoryActivity on the tab whose name is passed in "category_tab_name".
     */
    private fun goto_(name: String) {
        requireContext().startActivity(
            Intent(
                context,
                CategoryActivity::class.java
            ).putExtra("category_tab_name", name)
        )
    }

    /**
     * Shows the names of the first four tags at most and ignores the rest; for example, six tags
     * fill tag1 to tag4 with tags[0] to tags[3].
     */
    private fun handleTags(tags: List<AppGroup>) {
        tag1.visibility = View.GONE
        tag2.visibility = View.GONE
        tag3.visibility = View.GONE
        tag4.visibility = View.GONE
        // Each listener reads the tag's current text when it is clicked, so it follows the names
        // set below.
        tag1.setOnClickListener { goto_(tag1.text as String) }
        tag2.setOnClickListener { goto_(tag2.text as String) }
        tag3.setOnClickListener { goto_(tag3.text as String) }
        tag4.setOnClickListener { goto_(tag4.text as String) }
        if (tags.size > 0) {
            if (tags.size == 1) {
                tag1.visibility = View.VISIBLE
                tag1.text = tags[0].name
            } else if (tags.size == 2) {
                tag1.visibility = View.VISIBLE
                tag2.visibility = View.VISIBLE
                tag1.text = tags[0].name
                tag2.text = tags[1].name
            } else if (tags.size == 3) {
                tag1.visibility = View.VISIBLE
                tag2.visibility = View.VISIBLE
                tag3.visibility = View.VISIBLE
                tag1.text = tags[0].name
                tag2.text = tags[1].name
                tag3.text = tags[2].name
            } else if (tags.size >= 4) {
                tag1.visibility = View.VISIBLE
                tag2.visibility = View.VISIBLE
                tag3.visibility = View.VISIBLE
                tag4.visibility = View.VISIBLE
                tag1.text = tags[0].name
                tag2.text = tags[1].name
                tag3.text = tags[2].name
                tag4.text = tags[3].name
            }
        } else {
            // All four tags were already hidden above; an empty list simply leaves them hidden.
            tag1.visibility = View.GONE
            tag2.visibility = View.GONE
            tag3.visibility = View.GONE
            tag4.visibility = View.GONE
        }


    }
}
