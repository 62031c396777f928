/*
 * Shows eight fixed avatar images in a RecyclerView and reports taps by position.
 * onCreateViewHolder inflates item_icon, and onBindViewHolder loads the resource at that position,
 * circle-cropped through QUtils. It then links the row root to the click listener, so the listener
 * gets an index into the adapter's own icon list rather than a resource id.
 */
package com.talnodex.yuelai.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.talnodex.yuelai.R
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.utils.QUtils

class IconAdapter(
    private var context: Context,
    private var click: OnRecyclerViewClickListener
): RecyclerView.Adapter<IconAdapter.Companion.IconViewHolder>() {
    /**
     * This order defines what each reported position means, so reordering or adding entries
     * changes which avatar a given position refers to.
     */
    private val listIcon = mutableListOf(
        R.mipmap.boy_1, R.mipmap.boy_2, R.mipmap.boy_3,
        R.mipmap.boy_4, R.mipmap.girl_1, R.mipmap.girl_2, R.mipmap.girl_3, R.mipmap.girl_4
    )
    override fun getItemCount(): Int {
        return listIcon.size
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        QUtils.loadImage(holder.ivIcon, listIcon[position], CircleCrop())
        // The position is captured when the row is bound, and it stays valid because this list
        // never changes at runtime.
        holder.root.setOnClickListener {
            click.click(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false)
        return IconViewHolder(itemView)
    }

    companion object {
        class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivIcon: ImageView = itemView.findViewById(R.id.itemIcon_iv_icon)
            val root: ConstraintLayout = itemView.findViewById(R.id.itemIcon_root)

        }
    }
}
