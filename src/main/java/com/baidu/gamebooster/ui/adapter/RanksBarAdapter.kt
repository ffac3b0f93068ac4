/*
 * Renders a row of rank tab labels. The tab at mSelectIndex gets the pressed background and white
 * text, and the others get the normal background and black text. A click reports the tapped
 * position to the listener given to setListener. The adapter does not change the selection itself,
 * so the caller must call setCheck, which rebinds every tab.
 */
package com.baidu.gamebooster.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baidu.gamebooster.ui.viewholder.RanksBarHolder
import com.baidu.ybb.R

class RanksBarAdapter(var context: Context) :
    RecyclerView.Adapter<RanksBarHolder>() {
    private val mBars: MutableList<String> = ArrayList()
    /**
     * lateinit: setListener must be called before any tab is clicked, or reading mListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mListener: (Int) -> Unit
    /**
     * Starts on the first tab and is not range-checked, so an index outside mBars highlights no
     * tab.
     */
    private var mSelectIndex = 0

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RanksBarHolder {
        return RanksBarHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_ranks_tab_bar, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mBars.size
    }

    override fun onBindViewHolder(
        holder: RanksBarHolder,
        position: Int
    ) {
        val bar = mBars[position]
        holder.name.text = bar
        holder.name.isSelected = position == mSelectIndex
        if (position == mSelectIndex) {
            holder.name.background = ContextCompat.getDrawable(context, R.drawable.bg_rank_name_pressed)
            holder.name.setTextColor(ContextCompat.getColor(context,R.color.white))
        } else {
            holder.name.background = ContextCompat.getDrawable(context, R.drawable.bg_rank_name_normal)
            holder.name.setTextColor(ContextCompat.getColor(context,R.color.black))
        }
        holder.itemView.setOnClickListener {
            // Reports the position captured at bind time; update and setCheck refresh every row,
            // which rebinds these listeners.
            mListener(position)
        }
    }

    fun update(data: List<String>) {
        mBars.clear()
        mBars.addAll(data)
        notifyDataSetChanged()
    }

    fun setCheck(select: Int) {
        mSelectIndex = select
        notifyDataSetChanged()
    }

    fun setListener(l: (Int)->Unit) {
        mListener = l
    }

}
