/*
 * Runs the app search screen: on open it loads hot apps and saved search keys, and a query from
 * the search button, the keyboard's search action or a tapped history key goes through search(),
 * which saves the key, reloads history and shows results. Three inline adapters read the
 * fragment-owned lists hot, searchResult and historyKeys directly, so each list is refilled before
 * its adapter is notified. View model events observed in init redraw either single matching rows
 * or whole lists. Coroutines on lifecycleScope run the loading, and each catches and prints its
 * own exceptions.
 */
package com.baidu.gamebooster.ui.fragment

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.baidu.gamebooster.base.AppFeedback
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.BaseApp
import com.baidu.gamebooster.boosterengine.data.bean.HostApp
import com.baidu.gamebooster.ui.viewholder.AppViewHolder
import com.baidu.gamebooster.ui.viewholder.SearchKeyViewHolder
import com.baidu.gamebooster.viewmodel.BoostViewModelFactory
import com.baidu.gamebooster.viewmodel.SearchViewModel
import com.baidu.ybb.R

import kotlinx.coroutines.launch

class SearchFragment : BaseFragment() {

    private lateinit var searchBtn: TextView
    private lateinit var searchInput: EditText
    private lateinit var searchInputClear: ImageView
    private lateinit var back: View

    private lateinit var searchHistoryBox: ConstraintLayout
    private lateinit var searchHistoryClear: ImageView
    private lateinit var searchHistoryList: RecyclerView

    private lateinit var searchHotBox: ConstraintLayout
    private lateinit var searchTellMe: ConstraintLayout
    private lateinit var searchList: RecyclerView
    private lateinit var searchHotList: RecyclerView
    private lateinit var searchLayout : View


    // 热门搜索list
    val hot = ArrayList<BaseApp>()

    // 搜索结果list
    private val searchResult = ArrayList<BaseApp>()

    // 搜索历史list
    val historyKeys = ArrayList<String>()


    /**
     * Reused one-element buffer that carries a downloaded app into updatePart.
     */
    private var items = ArrayList<BaseApp>()




    /**
     * Built once, when the fragment object is constructed, so the init block can observe its
     * events.
     */
    private var viewModel: SearchViewModel = BoostViewModelFactory().create(
        SearchViewModel::class.java
    )

    /**
     * The fragment itself is the lifecycle owner, so these observers receive events only while the
     * fragment is at least started.
     */
    init {
        // A download event refreshes only the rows showing that app, not the whole lists.
        viewModel.appDownloadEvent.observe(this, Observer {
            items.clear()
            items.add(it)
            updatePart(items)
        })
        // Local app data is refetched before the redraw so rows bind against the updated state; a
        // failure is printed and skips the redraw.
        viewModel.appAddOrRemoveEvent.observe(this, Observer {
            lifecycleScope.launch {
                try {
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
                    Log.d("#####","CategoryFragment.isBoosting")
                    update()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    override fun attachLayoutRes() = R.layout.layout_search


    override fun initView(rootView: View) {

        searchBtn = rootView.findViewById(R.id.search_btn)
        searchInput = rootView.findViewById(R.id.search_input)
        searchInputClear = rootView.findViewById(R.id.search_input_clear)
        back = rootView.findViewById(R.id.back)

        searchHistoryBox = rootView.findViewById(R.id.search_history_box)
        searchHistoryClear = rootView.findViewById(R.id.search_history_clear)

        searchHistoryList = rootView.findViewById(R.id.search_history_list)


        searchHotBox = rootView.findViewById(R.id.search_hot_box)
        searchTellMe = rootView.findViewById(R.id.search_tell_me)
        searchList = rootView.findViewById(R.id.search_list)
        searchHotList = rootView.findViewById(R.id.search_hot_list)
        searchLayout = rootView.findViewById(R.id.search_layout)

        rootView.findViewById<View>(R.id.tell_us).setOnClickListener {
            AppFeedback.goFeedback(requireContext())
        }


        // A touch on the background drops input focus; the event is consumed only while the
        // activity still reports a focused view.
        searchLayout.setOnTouchListener { v, event ->
            searchInput.clearFocus()
            requireActivity().currentFocus != null
        }
        // Size and binding follow the hot list directly, so hot must be changed before any notify
        // call on this adapter.
        searchHotList.adapter = object : RecyclerView.Adapter<AppViewHolder>() {


            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_app_item, null)
                return AppViewHolder(this@SearchFragment,requireActivity(),view)

            }

            override fun getItemCount(): Int {
                return hot.size
            }

            override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
                holder.bindViewState(hot[position],"page_search")
            }

        }
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The clear icon shows for any non-empty text; INVISIBLE keeps its layout space rather
            // than collapsing it.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                searchInputClear.visibility = View.VISIBLE
                if (searchInput.text.toString().isEmpty()) {
                    searchInputClear.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // One column; with change animations disabled, notifyItemChanged from updatePart rebinds a
        // row without a crossfade.
        searchHotList.layoutManager = GridLayoutManager(context, 1)
        (searchHotList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        searchList.adapter = object : RecyclerView.Adapter<AppViewHolder>() {


            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_app_item, null)
                return AppViewHolder(this@SearchFragment,requireActivity(),view)

            }

            override fun getItemCount(): Int {
                return searchResult.size
            }

            override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
                val app = searchResult[position]
                holder.bindViewState(app,"page_search")
                // The extra icon is shown only for results that are HostApp instances.
                holder.showNsIcon(app is HostApp)
            }

        }
        searchList.layoutManager = GridLayoutManager(context, 1)
        (searchList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        searchHistoryList.adapter =
            object : RecyclerView.Adapter<SearchKeyViewHolder>() {


                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): SearchKeyViewHolder {
                    val view =
                        LayoutInflater.from(context)
                            .inflate(R.layout.layout_search_key_item, null)
                    // Throws if the fragment is not attached to a context when a row is created.
                    return SearchKeyViewHolder(context!!,view)

                }

                override fun getItemCount(): Int {
                    return historyKeys.size
                }

                override fun onBindViewHolder(holder: SearchKeyViewHolder, position: Int) {

                    val s = historyKeys[position]
                    holder.bindViewState(s)
                    // Tapping a key fills the input, hides the keyboard and searches that exact
                    // key.
                    holder.itemView.setOnClickListener {
                        searchInput.setText(s)
                        searchInput.clearFocus()
                        hintKeyBoard()
                        search(s)
                    }
                }

            }
        // History keys are laid out four per row.
        searchHistoryList.layoutManager = GridLayoutManager(context, 4)
        // Deletes the stored history, then hides the history box and the feedback box and empties
        // the local key list to match.
        searchHistoryClear.setOnClickListener {
            viewModel.clearSearchHistory(requireContext())
            searchHistoryBox.visibility = View.GONE
            searchTellMe.visibility = View.GONE
            historyKeys.clear()
            searchHistoryList.adapter?.notifyDataSetChanged()
        }
        // The keyboard's search action is routed through the search button so both paths share its
        // length cut; returning true consumes the action, while other actions fall through.
        searchInput.setOnEditorActionListener { v, actionId, event ->
            try {
                Log.d("######", "actionId:" + actionId)
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchBtn.callOnClick()
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        searchBtn.setOnClickListener {
            var key = searchInput.text.toString()
            // Queries are cut to 20 characters, e.g. a 25-character input searches and saves only
            // its first 20.
            if (key.length > 20) {
                key = key.substring(0, 20)
            }
            // 收起键盘
            searchInput.clearFocus()
            hintKeyBoard()


            search(key)
        }
        back.setOnClickListener {
            activity?.finish()
        }
        // Clearing the input resets the screen to the state of the initial load below, with
        // freshly fetched hot apps and history.
        searchInputClear.setOnClickListener {
            searchInput.setText("")
            lifecycleScope.launch {
                try {
                    searchHistoryBox.visibility = View.GONE
                    searchHotBox.visibility = View.GONE
                    searchList.visibility = View.GONE
                    searchTellMe.visibility = View.GONE
                    // This overrides the INVISIBLE set by the text watcher when setText("") fired
                    // just above.
                    searchInputClear.visibility = View.GONE
                    hot.clear()
                    hot.addAll(
                            viewModel.getHot().apps
                    )
                    historyKeys.clear()
                    historyKeys.addAll(
                            viewModel.getSearchHistoryList(requireContext())
                    )
                    searchHotList.adapter?.notifyDataSetChanged()
                    searchHistoryList.adapter?.notifyDataSetChanged()
                    // The history box appears only if at least one key is stored.
                    if (historyKeys.isNotEmpty()) {
                        searchHistoryBox.visibility = View.VISIBLE
                    }
                    searchHotBox.visibility = View.VISIBLE
                    searchInput.requestFocus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Initial load: every section is hidden first and revealed only after hot apps and history
        // arrive, so a failed fetch leaves them hidden.
        lifecycleScope.launch {
            try {
                searchHistoryBox.visibility = View.GONE
                searchHotBox.visibility = View.GONE
                searchList.visibility = View.GONE
                searchTellMe.visibility = View.GONE
                searchInputClear.visibility = View.GONE
                hot.clear()
                hot.addAll(
                        viewModel.getHot().apps
                )

                historyKeys.clear()
                historyKeys.addAll(
                        viewModel.getSearchHistoryList(requireContext())
                )
                searchHotList.adapter?.notifyDataSetChanged()
                searchHistoryList.adapter?.notifyDataSetChanged()
                if (historyKeys.isNotEmpty()) {
                    searchHistoryBox.visibility = View.VISIBLE
                }
                searchHotBox.visibility = View.VISIBLE
                searchInput.requestFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Locates each changed app in hot and searchResult by equality and notifies just that row. For
     * example, an app at index 2 of hot that is absent from the results rebinds only hot row 2.
     */
    private fun updatePart(items: List<BaseApp>) {
        for (item in items) {
            if (hot.contains(item)) {
                hot.indexOf(item).apply {
                    if (this >= 0) {
                        searchHotList.adapter?.notifyItemChanged(this)
                    }
                }
            }
            if(searchResult.contains(item)){
                searchResult.indexOf(item).apply {
                    if (this >= 0) {
                        searchList.adapter?.notifyItemChanged(this)
                    }
                }
            }
        }
    }

    /**
     * Page start is recorded inside a coroutine and caught, while onPause records the page end
     * directly.
     */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            try {
                AppStat.onPageStart(requireContext(),"page_search")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onPause() {
        super.onPause()
        AppStat.onPageEnd(requireContext(),"page_search")

    }

    /**
     * Full redraw of both app lists; the history list is left alone.
     */
    fun update(){
        searchHotList.adapter?.notifyDataSetChanged()
        searchList.adapter?.notifyDataSetChanged()
    }
    /**
     * Returns true only when the keyboard was actually hidden; false when there is no input method
     * service or no focused view to take a window token from.
     */
    fun hintKeyBoard(): Boolean {
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null && requireActivity().currentFocus != null) {
            return imm.hideSoftInputFromWindow(
                requireActivity().currentFocus!!.windowToken, 0
            )
        }
        return false
    }

    /**
     * An empty key returns without touching the screen. Otherwise the key is saved before history
     * is reloaded, so the new key appears in the list; results replace the previous ones, the
     * results and feedback boxes show and history hides.
     */
    fun search(content: String) {
        lifecycleScope.launch {
            try {
                if (content.isEmpty()) {
                    return@launch
                }

                searchInputClear.visibility = View.VISIBLE

                // Saving first means the history fetched next already contains this key.
                viewModel.setSearchHistory(requireContext(),content)
                historyKeys.clear()
                historyKeys.addAll(
                        viewModel.getSearchHistoryList(requireContext())
                )
                searchHistoryList.adapter?.notifyDataSetChanged()

                searchResult.clear()
                searchResult.addAll(
                    viewModel.search(content)
                )
                searchList.adapter?.notifyDataSetChanged()
                searchList.visibility = View.VISIBLE
                searchHistoryBox.visibility = View.GONE
                searchTellMe.visibility = View.VISIBLE
                searchInputClear.visibility = View.VISIBLE

                // With zero results the hot apps are shown as a fallback; any result hides them.
                if (searchResult.isEmpty()) {
                    searchHotBox.visibility = View.VISIBLE
                } else {
                    searchHotBox.visibility = View.GONE
                }
                // Recorded only after the search and view updates completed without an exception.
                AppStat.eventSearch(requireContext(),content,"page_search")
            } catch (e: Exception) {
                // The results list may already have been cleared before the failure, so the
                // adapter is notified to match whatever searchResult now holds.
                e.printStackTrace()
                searchList.adapter?.notifyDataSetChanged()
            }

        }
    }

}
