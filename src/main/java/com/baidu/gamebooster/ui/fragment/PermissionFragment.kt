/*
 * Shows a list of Android permission descriptions for the permission keys passed in the fragment's
 * "permissions" argument. initView sets up the back button and an adapter that reads the shared
 * permissionList by position. Each onResume looks every key up in the booster repository, then
 * refills that same list in place and notifies the adapter. The list must be filled only after
 * initView has assigned permissionBox.
 */
package com.baidu.gamebooster.ui.fragment

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.AndroidPermissionInfo
import com.baidu.gamebooster.ui.viewholder.PermissionViewHolder
import com.baidu.ybb.R
import kotlinx.coroutines.launch

class PermissionFragment: BaseFragment() {

    /**
     * The adapter reads this list directly and is never handed a copy, so it must be changed in
     * place (clear plus addAll) and then followed by a notify call.
     */
    private var permissionList = ArrayList<AndroidPermissionInfo>()
    private lateinit var boostBack: ImageView
    private lateinit var permissionBox: RecyclerView

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            // Results collect in a local list first, so a failed lookup leaves the displayed list
            // unchanged.
            val newList = mutableListOf<AndroidPermissionInfo>()
            try {
                val permissions: ArrayList<String>? = arguments?.getStringArrayList("permissions")
                Log.d("###permissions", permissions.toString())


                permissions?.forEach {
                    Log.d("item###",it)
                    // Keys with no matching info are skipped. For example, keys ["a", "b"] where
                    // only "a" resolves give a list of one item.
                    BoosterEngine.boosterAppRepository.getAndroidPermissionInfoByKey(it)?.let {name ->
                        newList.add(name)
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
                // Any lookup failure abandons this refresh entirely, and the list keeps its
                // previous contents.
                return@launch
            }

            try{
                Log.d("###list", newList.toString())
                permissionList.clear()
                permissionList.addAll(newList)
                // The adapter is null-safe here. If permissionBox is not yet initialised, the
                // exception is caught just below.
                permissionBox.adapter?.notifyDataSetChanged()
                Log.d("###permissionList", permissionList.toString())
            }catch (e: Exception){
                e.printStackTrace()
            }

        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.layout_permission
    }

    override fun initView(rootView: View) {
        boostBack = getRootView().findViewById(R.id.boost_back)
        permissionBox = getRootView().findViewById(R.id.permission_box)

        boostBack.setOnClickListener {
            requireActivity().finish()
        }

        permissionBox.adapter = object: RecyclerView.Adapter<PermissionViewHolder>(){
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
                val view =  LayoutInflater.from(context).inflate(R.layout.layout_permission_item, null)
                // context!! assumes the fragment is still attached whenever the RecyclerView
                // creates rows.
                return PermissionViewHolder(context!!, view)
            }

            override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
                val item = permissionList[position]
                holder.bindViewState(item)

            }

            override fun getItemCount(): Int {
                Log.d("permissions###", permissionList.toString())
                return permissionList.size
            }

        }
        permissionBox.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
    }

}
