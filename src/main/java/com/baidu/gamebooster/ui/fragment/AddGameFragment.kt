/*
 * Lists the installed games that can still be submitted, lets the user tick any of them, and sends
 * the picks as a signed parameter map through BoosterEngine. initView wires the views and adapter,
 * then calls load, which fills apps and appsMap in a coroutine and toggles between the list and
 * the empty message. The adapter and the submit handler share selectGames: taps add or remove
 * package names, and submit turns them into indexed request fields. On success a stat event is
 * logged and the activity closes.
 */
package com.baidu.gamebooster.ui.fragment

import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.baidu.gamebooster.G
import com.baidu.gamebooster.base.AppStat
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.InstalledApp
import com.baidu.gamebooster.boosterengine.utils.AESUtils
import com.baidu.gamebooster.ui.viewholder.AddGameItemViewHolder
import com.baidu.ybb.R

import kotlinx.coroutines.launch

class AddGameFragment : BaseFragment() {

    private lateinit var list: RecyclerView
    private lateinit var msg: TextView
    private lateinit var submitGame: View

    /**
     * Keeps the order the repository returned; the adapter reads it by position.
     */
    private var apps: ArrayList<InstalledApp> = ArrayList()
    /**
     * Keyed by package name so the submit handler can find the name and package for each selected
     * entry.
     */
    private var appsMap: HashMap<String, InstalledApp> = HashMap()

    /**
     * Package names in the order they were tapped. That order sets the index each game gets in the
     * request. The toggle logic never adds the same name twice.
     */
    private var selectGames: ArrayList<String> = ArrayList()

    private var adapter = object : RecyclerView.Adapter<AddGameItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddGameItemViewHolder {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.layout_add_game_item, parent, false)
            return AddGameItemViewHolder(requireActivity(), itemView, this@AddGameFragment)
        }

        override fun getItemCount(): Int {
            return apps.size
        }

        override fun onBindViewHolder(holder: AddGameItemViewHolder, position: Int) {
            val data = apps[position]
            // The selected state comes from selectGames rather than the holder, so a recycled
            // holder shows the right state for its new row.
            val selected = selectGames.contains(data.packageName!!)
            holder.bindViewState(data, selected)
            // The tap updates selectGames and rebinds only this holder directly, without notifying
            // the adapter.
            holder.itemView.setOnClickListener {
                val data = apps[position]
                val pkg = data.packageName!!
                if (!selectGames.contains(pkg)) {
                    selectGames.add(pkg)
                } else {
                    selectGames.remove(pkg)
                }
                val selected = selectGames.contains(pkg)
                holder.bindViewState(data, selected)
                Log.d("******", selectGames.toString())
            }
        }
    }

    override fun initView(rootView: View) {
        rootView.findViewById<View>(R.id.boost_back).setOnClickListener {
            requireActivity().finish()
        }
        list = rootView.findViewById(R.id.games)
        msg = rootView.findViewById(R.id.msg)
        submitGame = rootView.findViewById(R.id.submit_game)
        val layoutManager = GridLayoutManager(context, 1)
        val itemDecoration = DividerItemDecoration(context, layoutManager.orientation)
        itemDecoration.setDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.ybb_line_decoration
                )
            )
        )
        list.addItemDecoration(itemDecoration)
        list.layoutManager = layoutManager
        (list.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        list.adapter = adapter
        // Called only after the adapter is attached, so the notifyDataSetChanged in load reaches
        // the list.
        load()

        submitGame.setOnClickListener {
            if (selectGames.isEmpty()) {
                Toast.makeText(requireContext(), "请选择游戏", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            var map: HashMap<String, String> = HashMap()
            val statParams = HashMap<String, String>()
            val aesKey: String
            val appKey: String
            // G.isTest decides which key pair is used. The release pair is used when it returns
            // false.
            if (!G.isTest(requireContext())){
                aesKey = "YOUR_RELEASE_SIGN_SECRET"
                appKey = "YOUR_RELEASE_APP_KEY"
            }else{
                aesKey = "YOUR_TEST_SIGN_SECRET"
                appKey = "YOUR_TEST_APP_KEY"
            }
            map["appKey"] = appKey
            map["times"] = System.currentTimeMillis().toString()
            map["cuid"] = G.cuid
            // Each game adds two fields under its position in selectGames, for example
            // acceleratorApps[0].appName. statParams keeps only the last game's values, because
            // each pass writes the same two keys.
            selectGames.forEach {
                val index = selectGames.indexOf(it)
                map["acceleratorApps[$index].appName"] = appsMap[it]!!.name!!
                map["acceleratorApps[$index].packageName"] = appsMap[it]!!.packageName!!
                statParams["appName"] = appsMap[it]!!.name!!
                statParams["packageName"] = appsMap[it]!!.packageName!!

            }
            Log.d("*****", selectGames.toString())
            // Sorts by key as plain strings, for example acceleratorApps[0].appName, then appKey,
            // cuid and times. The sorted order holds because the map returned here keeps insertion
            // order.
            map = map.toList().sortedBy { it.first }.toMap() as HashMap<String, String>
            Log.d("*****", map.toString())
            // Joins the pairs as key=value&key=value. The trailing ampersand is dropped, so one
            // pair gives just key=value.
            val dataString = map.run {
                var result = ""
                entries.forEach {
                    result += "${it.key}=${it.value}&"
                }
                result.removeSuffix("&")
            }

            Log.d("*****", dataString.toString())

            // The signature is the middle 16 characters of the MD5 of the sorted parameters plus the secret
            val md5 = AESUtils.md5(dataString + aesKey)
            Log.d("*****", "md5:" + md5)
            val cliSign = md5.substring(8, 24)
            Log.d("*****", "sign:" + cliSign)
            // The signature is added after hashing, so it is not part of the signed string.
            map["cliSign"] = cliSign
            // The stat event fires only if the report call does not throw. Any exception shows a
            // failure toast and stops here. context?.let avoids crashing if the fragment is
            // already detached.
            lifecycleScope.launch {
                try {
                    BoosterEngine.reportAcceApps(map)
                    AppStat.eventCommonStatInfo(requireContext(),"page_add_game","event_post_apply_accelerate_game",statParams)
                } catch (e: Exception) {
                    e.printStackTrace()
                    context?.let {
                        Toast.makeText(it, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                    return@launch
                }
                // A separate try keeps requireContext and requireActivity from crashing if the
                // fragment was detached while the request ran.
                try {
                    Toast.makeText(requireContext(), "已收到申请，感谢您的反馈", Toast.LENGTH_SHORT).show()
                    requireActivity().finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Clears and refills apps and appsMap together, so the two always describe the same games.
     * selectGames is not cleared here.
     */
    fun load(){
        lifecycleScope.launch {
            apps.clear()
            appsMap.clear()
            val repository = BoosterEngine.boosterAppRepository
            apps.addAll(repository.getCanSubmitGames())
            apps.forEach {
                appsMap[it.packageName!!] = it
            }
            // With no games, both the list and the submit button are hidden and only the message
            // shows. INVISIBLE keeps their layout space.
            if (apps.isEmpty()){
                submitGame.visibility = View.INVISIBLE
                list.visibility = View.INVISIBLE
                msg.visibility = View.VISIBLE
            }else{
                submitGame.visibility = View.VISIBLE
                list.visibility = View.VISIBLE
                msg.visibility = View.INVISIBLE
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_add_game
    }
}
