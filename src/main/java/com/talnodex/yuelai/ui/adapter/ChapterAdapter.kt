/*
 * Shows a chapter list in a RecyclerView from its own copy of the chapters, which setList replaces
 * and setSort reorders, each followed by a full refresh. Binding shortens the title, picks a free
 * label or a lock from the pay and vip flags, and sets a click handler whose argument depends on
 * mType, so callers set mType before rows bind.
 */
package com.talnodex.yuelai.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.Chapter
import com.talnodex.yuelai.inf.OnRecyclerViewIndexClick
import com.talnodex.yuelai.utils.QUtils

class ChapterAdapter(private val context: Context, list: List<Chapter>?, private val recycleViewClickListener: OnRecyclerViewIndexClick?) : RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder>() {
    /**
     * Assigned only in init, to a new ArrayList holding a copy of the passed list, or empty when
     * the list is null.
     */
    private var mList: MutableList<Chapter>? = null
    var mType: String = ""
    var mUrl: String = ""

    init {
        mList = ArrayList()
        if (list != null) {
            mList!!.addAll(list)
        }
    }

    override fun getItemCount(): Int {
        return if (mList == null) 0 else mList!!.size
    }

    fun setList(list: List<Chapter>?) {
        mList!!.clear()
        // A null list throws here, after the old rows have already been cleared.
        mList!!.addAll(list!!)
        notifyDataSetChanged()
    }

    fun setSort(sort: Boolean) {
        // true sorts by Chapter's natural order; false reverses the current order, so two false
        // calls in a row restore it.
        if (sort) mList!!.sort() else mList!!.reverse()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) {
        var strTitle = mList!![position]!!.name
        // Titles over 20 characters become their first 20 plus "...": a 25-character title shows
        // as 23 characters, and one of exactly 20 is unchanged.
        if (strTitle.length > 20) {
            strTitle = strTitle.substring(0, 20) + "..."
        }
        holder.tvName.text = strTitle

        //设置锁状态
        if (mList!![position]!!.pay == 0) {
            holder.tvFree.visibility = View.VISIBLE
            holder.ivLock.visibility = View.GONE
        } else {
            // Paid chapters: vip users (vip == 1) see neither the label nor the lock, and everyone
            // else sees the lock.
            if (QUtils.user.vip == 1) {
                holder.tvFree.visibility = View.GONE
                holder.ivLock.visibility = View.GONE
            } else {
                holder.tvFree.visibility = View.GONE
                holder.ivLock.visibility = View.VISIBLE
            }
        }

        //关联跳转漫画
        if (mType == "comic") {
            // For comic chapters the listener gets the chapter id as an Int instead of the row
            // position; pay is passed in both cases.
            holder.layoutRoot.setOnClickListener { v: View? ->
                if (recycleViewClickListener != null) {
                    recycleViewClickListener.click(mList!![position]!!.id.toInt(), mList!![position]!!.pay)
                }
            }
        } else {
            holder.layoutRoot.setOnClickListener { v: View? ->
                if (recycleViewClickListener != null) recycleViewClickListener.click(position, mList!![position]!!.pay)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chapter_dir, null)
        return ChapterViewHolder(view)
    }

    class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.itemChapter_tv_name)
        var tvFree: TextView = itemView.findViewById(R.id.itemChapter_tv_free)
        var ivLock: ImageView = itemView.findViewById(R.id.itemChapter_iv_lock)
        var ivImg: ImageView = itemView.findViewById(R.id.item_img)
        var layoutRoot: RelativeLayout = itemView.findViewById(R.id.itemChapter_layout_root)
    }
}
