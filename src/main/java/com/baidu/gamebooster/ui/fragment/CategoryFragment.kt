/*
 * Shows app groups as a vertical list of group names, with a one-column list of the selected
 * group's apps. Both adapters read the shared `categories` list and `currentCategoryPosition`, so
 * any change to either is followed by a notify on the affected list. `onResume` refreshes the
 * repository, reloads the groups and picks the selection, while view-model events redraw either
 * one app row or the whole app list. The lists are lateinit and assigned in `initView`, so
 * touching them before that throws UninitializedPropertyAccessException.
 */
package com.baidu.gamebooster.ui.fragment

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.DownloadApp
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.ui.viewholder.AppViewHolder
import com.baidu.gamebooster.ui.viewholder.CategoryNameLite2ViewHolder
import com.baidu.gamebooster.viewmodel.BoostViewModelFactory
import com.baidu.gamebooster.viewmodel.CategoryViewModel
import com.baidu.ybb.R
import kotlinx.coroutines.launch

class CategoryFragment : BaseFragment() {

    private lateinit var categoryNameList: RecyclerView
    private lateinit var categoryContentList: RecyclerView

    private lateinit var back: ImageView

    /**
     * Index into `categories` used unchecked by the content adapter, so it has to be a valid index
     * whenever `categories` is non-empty.
     */
    var currentCategoryPosition = 0
    val categories = arrayListOf<AppGroup>()

    /**
     * Built when the fragment is constructed, so the `init` block can register observers before
     * any view exists.
     */
    private var viewModel: CategoryViewModel =
        BoostViewModelFactory().create(CategoryViewModel::class.java)

    /**
     * Reused buffer that holds the single downloaded app passed to `updatePart`.
     */
    private var items = arrayListOf<BaseApp>()

    init {
        // Observed with the fragment as lifecycle owner, so LiveData delivers events only while it
        // is started or resumed.
        viewModel.appDownloadEvent.observe(this, Observer { item: DownloadApp ->
            items.clear()

            items.add(item)
            updatePart(items)
        })
        viewModel.appAddOrRemoveEvent.observe(this, Observer {
            lifecycleScope.launch {
                try {
                    // The repository is refreshed before the content list is redrawn, so the
                    // rebind reads data that already includes the add or remove.
                    BoosterEngine.boosterAppRepository.fetchLocalDataChange()
                    update()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        viewModel.appBoostEvent.observe(this, Observer {
            lifecycleScope.launch {
                try {
                    Log.d("#####", "CategoryFragment.isBoosting")
                    update()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            try {
                BoosterEngine.boosterAppRepository.fetchLocalDataChange()
                // Keeps the selected group before the list is cleared; `also` runs after the
                // element is read, so the read still sees the old list. When there are no groups
                // yet, `last` is null.
                val last = if (categories.size > 0) {
                    categories[currentCategoryPosition].also {
                        categories.clear()
                    }
                } else {
                    null
                }
                // The new groups replace the old ones in place, because the adapters hold this
                // same list object.
                categories.addAll(viewModel.getCategories())
                // Selection priority: requested tab name, previously selected group, requested tab index
                var dest: Int? = null
                val tabName = arguments?.getString("category_tab_name")
                if (tabName != null) {
                    for (i in categories.indices) {
                        if (tabName == categories[i].name) {
                            dest = i
                            break
                        }
                    }
                }
                // The tab name is dropped after one use. Later resumes then keep the user's last
                // choice instead of jumping back to the requested tab.
                arguments?.remove("category_tab_name")
                if (dest == null) {
                    if (last != null) {
                        for (i in categories.indices) {
                            if (last.name == categories[i].name) {
                                dest = i
                                break
                            }
                        }
                    }
                }
                if (dest == null) {
                    // `Bundle.getInt` returns 0 for a missing key, so `dest` is null here only
                    // when there are no arguments. Example: a name with no match and no previous
                    // group gives the stored index, or 0 if none is stored.
                    dest = arguments?.getInt("category_tab_index")
                }
                currentCategoryPosition = dest ?: 0
                // Both lists are redrawn, because the highlight and the shown apps may both have
                // changed.
                categoryNameList.adapter?.notifyDataSetChanged()
                categoryContentList.adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        lifecycleScope.launch {
            try {
                // Runs in its own coroutine, so page statistics still start if the data load above
                // throws.
                AppStat.onPageStart(requireContext(), "page_category")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes the page span opened by `onPageStart` in `onResume`.
        AppStat.onPageEnd(requireContext(), "page_category")
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_category
    }

    override fun initView(rootView: View) {
        categoryNameList = rootView.findViewById(R.id.category_name_list)
        categoryContentList = rootView.findViewById(R.id.category_content_list)
        back = rootView.findViewById(R.id.back)

        categoryNameList.adapter = object : RecyclerView.Adapter<CategoryNameLite2ViewHolder>() {
            override fun getItemCount(): Int {
                return categories.size
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): CategoryNameLite2ViewHolder {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_category_name_item_lite2, null)
                return CategoryNameLite2ViewHolder(
                    context!!,
                    view
                )
            }

            override fun onBindViewHolder(holder: CategoryNameLite2ViewHolder, position: Int) {
                holder.bindViewState(categories[position])
                // The tag stores the position at bind time. The click listener reads it back, so a
                // reused holder reports its latest position.
                holder.itemView.tag = position
                // Only the row at `currentCategoryPosition` gets the pressed colour; every other
                // row is reset, because holders are recycled.
                if (currentCategoryPosition == position) {
                    holder.itemView.findViewById<View>(R.id.name)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.category_bar_pressed
                            )
                        )
                } else {
                    holder.itemView.findViewById<View>(R.id.name)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                context!!,
                                R.color.category_bar_normal
                            )
                        )
                }
                holder.itemView.setOnClickListener {
                    // A tap changes the selection and refreshes both lists: one redraws the old
                    // and new highlight, the other shows the new group's apps.
                    currentCategoryPosition = holder.itemView.tag as Int
                    categoryNameList.adapter?.notifyDataSetChanged()
                    categoryContentList.adapter?.notifyDataSetChanged()
                }
            }
        }
        categoryNameList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        categoryContentList.adapter = object : RecyclerView.Adapter<AppViewHolder>() {
            override fun getItemCount(): Int {
                // Guards the first layout, which happens before `onResume` has loaded any groups.
                if (categories.isEmpty()) {
                    return 0
                }
                return categories[currentCategoryPosition].apps.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_app_item, null)
                return AppViewHolder(
                    this@CategoryFragment,
                    requireActivity(),
                    view
                )
            }

            override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
                val app = categories[currentCategoryPosition].apps[position]
                holder.bindViewState(app, "page_category")
                // The extra icon is shown only for `HostApp` entries.
                holder.showNsIcon(app is HostApp)
            }
        }
        // One column, so the grid lays out like a vertical list.
        categoryContentList.layoutManager = GridLayoutManager(context, 1)

        (categoryNameList.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        (categoryContentList.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false

        back.setOnClickListener {
            // Going back finishes the whole hosting activity.
            activity?.finish()
        }
    }

    private fun updatePart(items: List<BaseApp>) {
        items.forEach {
            // Only apps in the currently shown group are handled. The match relies on `BaseApp`
            // equality, so an equal but distinct object still finds its row.
            if (currentCategoryPosition < categories.size && categories[currentCategoryPosition].apps.contains(it)) {
                val index = categories[currentCategoryPosition].apps.indexOf(it)
                if (index >= 0) {
                    val viewHolder = categoryContentList.findViewHolderForAdapterPosition(index)
                    if (viewHolder != null && viewHolder is AppViewHolder) {
                        // The visible holder is rebound directly. Rows off screen return null here
                        // and pick up the new state on their next bind.
                        categoryContentList.adapter?.onBindViewHolder(viewHolder, index)
                    }
                }
            }
        }
    }

    internal fun update() {
        // Only the app list is refreshed; the group names and the selection stay as they are.
        categoryContentList.adapter?.notifyDataSetChanged()
    }
}
