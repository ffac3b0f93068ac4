/*
 * Shows the app's discover list in a single-column RecyclerView and keeps it in sync with view
 * model events and with the fragment's resume and pause. Data comes from
 * BoosterEngine.boosterAppRepository.getDiscover() and is pushed into RecommendAdapter, either as
 * a full reload through update or as a one-item patch through updatePart. The observers are
 * registered at construction, while adapter is only assigned in initView. All repository calls run
 * in lifecycleScope coroutines, and their exceptions are printed rather than rethrown.
 */
package com.baidu.gamebooster.ui.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.ui.adapter.RecommendAdapter
import com.baidu.gamebooster.ui.dlg.CommonDialog
import com.baidu.gamebooster.viewmodel.BoostViewModelFactory
import com.baidu.gamebooster.viewmodel.RecommendViewModel
import com.baidu.ybb.R
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

class RecommendFragment : BaseFragment() {

    /**
     * The factory is called directly rather than through a ViewModelProvider, so each fragment
     * instance builds its own view model when it is constructed.
     */
    private val viewModel =
        BoostViewModelFactory().create(RecommendViewModel::class.java)

    private lateinit var list: RecyclerView

    init {
        // Binding to the fragment as lifecycle owner means LiveData delivers events only while the
        // fragment is at least started.
        viewModel.appDownloadEvent.observe(this) {
            // For these statuses the whole list is reloaded; otherwise only the changed item is refreshed.
            if (it.downloadStatus.toInt() == -3 ||
                it.downloadStatus.toInt() == 6 ||
                it.downloadStatus.toInt() == -5
            ) {
                lifecycleScope.launch {
                    try {
                        adapter.update(
                            BoosterEngine.boosterAppRepository.getDiscover()
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // The shared list is cleared first so that it holds exactly the one changed app,
                // and updatePart receives only that item.
                items.clear()
                items.add(it)
                adapter.updatePart(items)
            }
        }
        // Local data is refreshed before getDiscover so that the reloaded list reflects the app
        // that was added or removed.
        viewModel.appAddOrRemoveEvent.observe(this) {
            lifecycleScope.launch {
                try {
                    BoosterEngine.boosterAppRepository.fetchLocalDataChange()
                    adapter.update(
                        BoosterEngine.boosterAppRepository.getDiscover()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        viewModel.appBoostEvent.observe(this) {
            lifecycleScope.launch {
                try {
                    adapter.update(
                        BoosterEngine.boosterAppRepository.getDiscover()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Each download event replaces its contents, so it holds at most one app at a time.
     */
    private var items: CopyOnWriteArrayList<BaseApp> = CopyOnWriteArrayList()
    private lateinit var adapter: RecommendAdapter

    override fun onResume() {
        super.onResume()
        // Separate launches keep the list reload, the page statistics and the dialog check
        // independent of each other.
        lifecycleScope.launch {
            try {
                adapter.update(
                    BoosterEngine.boosterAppRepository.getDiscover()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        lifecycleScope.launch {
            try {
                AppStat.onPageStart(requireContext(), "page_recommend")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        lifecycleScope.launch {
            // The flag lives on the fragment instance, so the client pop-up is requested at most
            // once per instance, and only when logged in.
            if (BoosterEngine.isLogin() && showDialog == false) {
                showDialog = true
                CommonDialog.handleClientPop(
                    requireContext(),
                    lifecycleScope,
                    "page_recommend"
                )
            }
        }
    }

    private var showDialog: Boolean = false
    override fun onPause() {
        super.onPause()
        // This ends the "page_recommend" page started in onResume under the same name.
        AppStat.onPageEnd(requireContext(), "page_recommend")
    }

    override fun initView(rootView: View) {
        list = rootView.findViewById(R.id.recommend_list)
        // A span count of 1 makes the grid lay out one item per row.
        list.setLayoutManager(GridLayoutManager(context, 1))
        adapter = RecommendAdapter(this, requireActivity())
        list.setAdapter(adapter)
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_recommend
    }
}
