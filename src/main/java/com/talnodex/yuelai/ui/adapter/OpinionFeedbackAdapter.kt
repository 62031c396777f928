/*
 * Lists feedback entries in a RecyclerView, one item_opinion_feedback row per FeedbackBean,
 * showing its text, reply state and add time. A tap on the row reports its position to the
 * listener. The context, the list and the listener are public vars.
 */
package com.talnodex.yuelai.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.FeedbackBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener

class OpinionFeedbackAdapter(
    var context: Context,
    var list: List<FeedbackBean>?,
    var click: OnRecyclerViewClickListener
) : RecyclerView.Adapter<OpinionFeedbackAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        // A null list counts as empty, which keeps the non-null assertions in onBindViewHolder
        // from being reached.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = list!![position].text
        // Only a reply value of exactly 1 shows the replied label; 0 or any other value shows the
        // not-replied label.
        if (list!![position].reply == 1) {
            holder.tvState.text = "已回复"
        } else {
            holder.tvState.text = "未回复"
        }
        holder.time.text = list!![position].addtime
        holder.layout.setOnClickListener {
            click.click(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_opinion_feedback, parent, false)
        return ViewHolder(view)
    }

    /**
     * As an inner class, each holder keeps a reference to its adapter. The four views are looked
     * up once here and reused on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout: ConstraintLayout = itemView.findViewById(R.id.layout)
        var tvTitle: TextView = itemView.findViewById(R.id.item_title)
        var tvState: TextView = itemView.findViewById(R.id.item_state)
        var time: TextView = itemView.findViewById(R.id.item_time)
    }
}
