/*
 * Shows up to eight game category groups as tappable lite items. Each tap opens CategoryActivity
 * with the item's position as the tab index. The icon is filled in asynchronously: a coroutine
 * polls the repository until category image URLs exist, then Glide loads one URL per position.
 * Category background drawables are resolved once when the adapter is built. The image list passed
 * to update is not stored; icons always come from the repository.
 */
package com.baidu.gamebooster.ui.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.CategoryActivity
import com.baidu.gamebooster.boosterengine.BoosterEngine
import com.baidu.gamebooster.boosterengine.data.bean.AppGroup
import com.baidu.gamebooster.ui.viewholder.CategoryNameLiteViewHolder
import com.baidu.ybb.R
import com.bumptech.glide.Glide
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

public class RecommendPart2CategoryListAdapter(private val context: Context, private val fragment: Fragment) : RecyclerView.Adapter<CategoryNameLiteViewHolder>() {
    /**
     * All drawables are fetched at construction; if any used in bgList resolves to null, the !!
     * below throws while the adapter is being created.
     */
    private val baCategoryLite1 = ContextCompat.getDrawable(context, R.drawable.bg_category_btn_2d_1)
    private val baCategoryLite2 = ContextCompat.getDrawable(context, R.drawable.bg_category_btn_rpg_2)
    private val baCategoryLite3 = ContextCompat.getDrawable(context, R.drawable.bg_category_btn_slg_3)
    private val baCategoryLite4 = ContextCompat.getDrawable(context, R.drawable.bg_category_btn_esim_4)
    private val baCategoryLite5 = ContextCompat.getDrawable(context, R.drawable.bg_category_btn_acg_5)
    private val baCategoryLite6 = ContextCompat.getDrawable(context, R.drawable.bg_category_btn_card_6)
    private val baCategoryLite7 = ContextCompat.getDrawable(context, R.drawable.bg_category_btn_moba_7)
    private val baCategoryLite8 = ContextCompat.getDrawable(context, R.drawable.bg_category_btn_ig_8)
    private val baCategoryLite9 = ContextCompat.getDrawable(context, R.drawable.bg_category_btn_ns_9)

    private val groups = ArrayList<AppGroup>()
    /**
     * Holds eight backgrounds in the order 9, 1, 2, 3, 4, 5, 7, 8; the drawable numbered 6 is
     * loaded but not included.
     */
    private val bgList = ArrayList<Drawable>().apply {
        add(baCategoryLite9!!)
        add(baCategoryLite1!!)

        add(baCategoryLite2!!)
        add(baCategoryLite3!!)

        add(baCategoryLite4!!)
        add(baCategoryLite5!!)

        add(baCategoryLite7!!)

        add(baCategoryLite8!!)

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryNameLiteViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.layout_category_name_item_lite,  null)
        return CategoryNameLiteViewHolder(context, v)
    }

    override fun getItemCount(): Int {
        // For example, 12 groups show 8 items and 5 groups show 5.
        return if(groups.size<=8) {
            groups.size
        } else {
            8
        }
    }

    override fun onBindViewHolder(holder: CategoryNameLiteViewHolder, position: Int) {
        holder.bindViewState(groups[position])
        // A new listener replaces the old one on each bind, so a recycled view always opens the
        // tab for its current position.
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, CategoryActivity::class.java).apply {
                putExtra("category_tab_index", position)
            })
        }
        refreshIcon(holder, position)
    }

    private fun refreshIcon(holder: CategoryNameLiteViewHolder, position: Int) {
        // Each bind starts its own coroutine on the fragment's lifecycleScope, which is cancelled
        // when that lifecycle is destroyed.
        fragment.lifecycleScope.launch {
            // Wait until the category images have been loaded
            while(BoosterEngine.boosterAppRepository.getCategoriesImg().isEmpty()) {
                delay(100)
            }
            val imgList = BoosterEngine.boosterAppRepository.getCategoriesImg()
            // With fewer than eight URLs the icon is left unchanged.
            if(imgList.size>=8) {
                holder.itemView.findViewById<ImageView>(R.id.icon).let { imageView ->
                    val imgUrl = imgList[position % 8]
                    Glide.with(context).load(imgUrl).into(imageView)
                }

            }
        }
    }

    /**
     * Only the groups are kept; categoriesImg is not read, and icons are taken from the repository
     * in refreshIcon.
     */
    public fun update(items: List<AppGroup>, categoriesImg: List<String>) {
        groups.clear()
        groups.addAll(items)
        notifyDataSetChanged()
    }

}
