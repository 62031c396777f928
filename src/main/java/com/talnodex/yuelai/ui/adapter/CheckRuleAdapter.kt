/*
 * Lists rule strings numbered from 1, with each number drawn on one GradientDrawable built once in
 * init.
 */
package com.talnodex.yuelai.ui.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.utils.QUtils

class CheckRuleAdapter(private val context: Context, private val list: List<String>?) : RecyclerView.Adapter<CheckRuleAdapter.RuleViewHolder>() {
    private val drawable: GradientDrawable

    init {
        drawable = QUtils.getGradientDrawable(context, 2, R.color.login_view_account)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called and its !! does not
        // fail.
        return if (list == null) 0 else list.size
    }

    override fun onBindViewHolder(holder: RuleViewHolder, position: Int) {
        // Position 0 shows "1" and position 4 shows "5"; appending the empty string only turns the
        // number into text.
        holder.tvTitle.text = (position + 1).toString() + ""
        // The same drawable instance becomes the background of every row's title view.
        holder.tvTitle.background = drawable
        holder.tvText.text = list!![position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RuleViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_check_rule, null)
        return RuleViewHolder(view)
    }

    class RuleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.itemCheckRule_tv_title)
        var tvText: TextView = itemView.findViewById(R.id.itemCheckRule_tv_text)
    }
}
