/*
 * Lists cached books with a progress bar and a start/pause button, passing each tap to the click
 * listener as an action code plus the row position. state holds the positions the user has set to
 * caching through this adapter, and a missing entry reads as paused. A book counts as done when
 * its cached chapter count equals its chapter count, and edit mode overrides both the label and
 * the tap.
 */
package com.talnodex.yuelai.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.Book
import com.talnodex.yuelai.inf.OnRecyclerViewIndexClick
import com.talnodex.yuelai.utils.ToastUtils

class CatchAdapter(private var context: Context, private var list: MutableList<Book>, private var click: OnRecyclerViewIndexClick) : RecyclerView.Adapter<CatchAdapter.Companion.CatchViewHolder>() {
    /**
     * Keyed by row position, with true meaning caching; taps only ever store true or remove the
     * entry.
     */
    val state = mutableMapOf<Int, Boolean>()

    /** Edit mode: every row's button reads "删除" and reports index 2. */
    var edit = false

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    fun setList(list: MutableList<Book>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CatchViewHolder, position: Int) {
        holder.tvName.text = list[position].name
        // Example: 50 chapters with 20 cached sets the bar to 20 of 50 and shows "20/50".
        val max = list[position].chapterNumber
        holder.pb.max = max
        val current = list[position].chapterCatchNumber
        holder.pb.progress = current
        holder.tvCount.text = "$current/$max"

        if (max == current) {
            holder.tvState.text = "已完成"
        } else {
            if (state[position] != null) {
                val isCatchIng = state[position]!!
                if (isCatchIng) {
                    holder.tvState.text = "缓存中"
                } else {
                    holder.tvState.text = "暂停"
                }
            } else {
                holder.tvState.text = "暂停"
            }
        }
        // Set last, so in edit mode this label replaces the finished, caching or paused text.
        if (edit) holder.tvState.text = "删除"
        // max and current are captured at bind time, so a tap acts on the counts shown when the
        // row was last bound.
        holder.layoutStart.setOnClickListener {
            if (edit) {
                click.click(2, position)
                return@setOnClickListener
            }
            if (max == current) {
                ToastUtils.showMessage(context, "缓存已完成")
            } else {
                // The tap toggles: an entry means caching, so it is removed and code 0 sent;
                // otherwise true is stored and code 1 sent. The label is changed at once, without
                // a rebind.
                if (state[position] != null) {
                    //暂停
                    state.remove(position)
                    click.click(0, position)
                    holder.tvState.text = "暂停"
                } else {
                    //缓存
                    state[position] = true
                    click.click(1, position)
                    holder.tvState.text = "缓存中"
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatchViewHolder {
        return CatchViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_catch, parent, false)
        )
    }


    companion object {
        class CatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvName = itemView.findViewById(R.id.itemCatch_tv_name) as TextView
            val tvCount = itemView.findViewById(R.id.itemCatch_tv_count) as TextView
            val tvState = itemView.findViewById(R.id.itemCatch_tv_state) as TextView
            val pb = itemView.findViewById(R.id.itemCatch_pb) as ContentLoadingProgressBar
            val ivStart = itemView.findViewById(R.id.itemCatch_iv_start) as ImageView
            val layoutStart = itemView.findViewById(R.id.itemCatch_layout_start) as ConstraintLayout
        }
    }

}
