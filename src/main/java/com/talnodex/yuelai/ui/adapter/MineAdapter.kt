/*
 * Shows the settings rows of FragmentMine in a RecyclerView. Each SettingOption supplies an icon
 * drawable and a name, and a tap reports the row position to the listener. One row, matched
 * against a name literal, also shows the Glide cache size on its right side, computed through
 * GlideUtils each time the row is bound. Every other row sets that text to empty, so a recycled
 * view does not carry the size over.
 */
package com.talnodex.yuelai.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.ui.fragment.FragmentMine
import com.talnodex.yuelai.utils.GlideUtils

class MineAdapter(
    private var context: Context,
    private var list: List<FragmentMine.SettingOption>?,
    private var clickListener: OnRecyclerViewClickListener
) : RecyclerView.Adapter<MineAdapter.Companion.MineViewHolder>() {
    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called and its non-null
        // assertions are never reached.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: MineViewHolder, position: Int) {
        holder.ivIcon.background = ResourcesCompat.getDrawable(context.resources, list!![position].res, null)
        holder.tvName.text = list!![position].name
        holder.layout.setOnClickListener {
            clickListener.click(position)
        }
        // The size is looked up again on every bind, so rebinding this row shows the current cache
        // size. An exception from the lookup is caught and leaves the right text unchanged.
        if (list!![position].name === "清除缓存") {
            try {
                val size = GlideUtils.getTotalCacheSize(context)
                holder.tvRight.text = size
            } catch (s: Exception) {
            }
        } else {
            holder.tvRight.text = ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MineViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_mine, parent, false)
        return MineViewHolder(itemView)
    }

    companion object {
        class MineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: ImageView = itemView.findViewById(R.id.itemMine_iv_icon)
            val tvName: TextView = itemView.findViewById(R.id.itemMine_tv_name)
            val layout: ConstraintLayout = itemView.findViewById(R.id.itemMine_root)
            val tvRight: TextView = itemView.findViewById(R.id.right_ic)
        }
    }
}
