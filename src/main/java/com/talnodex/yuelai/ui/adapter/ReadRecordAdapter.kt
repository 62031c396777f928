/*
 * Shows BookBean records as item_shelf rows with a cover, name, optional author and a progress
 * line. Each bind reads the book at that position, sizes the cover from the type set through
 * setType, loads the image and sends row clicks to the listener by position.
 */
package com.talnodex.yuelai.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.other.GlideRoundedCornersTransform
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenUtils

class ReadRecordAdapter(
    var context: Context,
    var list: MutableList<BookBean>?,
    var click: OnRecyclerViewClickListener
) : RecyclerView.Adapter<ReadRecordAdapter.ReadViewHolder>() {

    /**
     * Cover layout selector: 2 gives the wide cover and every other value the narrow one. Changing
     * it affects only rows bound afterwards, because setType does not refresh.
     */
    private var mType = 0

    fun setType(type: Int) {
        mType = type
    }

    /**
     * A null list shows no rows instead of failing.
     */
    override fun getItemCount(): Int = list?.size ?: 0

    override fun onBindViewHolder(holder: ReadViewHolder, position: Int) {
        holder.tvName.text = list!![position].name
        // A book with an empty author hides the author view with GONE, so it takes no space.
        if (list!![position].author.isEmpty()) {
            holder.author.visibility = View.GONE
        } else {
            holder.author.visibility = View.VISIBLE
        }
        holder.author.text = list!![position].author
        // A chapter being read wins over the cache count. For example, an empty new_chapter with
        // cache_num 12 shows 已缓存12章.
        if ("" != list!![position].new_chapter) {
            holder.tvChapter.text = "阅读到 ${list!![position].new_chapter}"
        } else if (list!![position].cache_num > 0) {
            holder.tvChapter.text = "已缓存${list!![position].cache_num}章 "
        }

        val layoutParams = holder.ivIcon.layoutParams as ConstraintLayout.LayoutParams
        // Sizes follow the screen width. On a 1080-pixel screen, type 2 gives 432 by 324, and
        // other types give 270 by 337, because toInt truncates 337.5.
        if (mType == 2) {
            layoutParams.width = (ScreenUtils.getDmWidth() * 0.4f).toInt()
            layoutParams.height = (layoutParams.width * 0.75f).toInt()
        } else if (mType == 3) {
            layoutParams.width = (ScreenUtils.getDmWidth() * 0.25f).toInt()
            layoutParams.height = (layoutParams.width * 1.25f).toInt()
        } else {
            layoutParams.width = (ScreenUtils.getDmWidth() * 0.25f).toInt()
            layoutParams.height = (layoutParams.width * 1.25f).toInt()
        }
        QUtils.loadImage(
            holder.ivIcon,
            list!![position].book_img,
            GlideRoundedCornersTransform(context,0f, GlideRoundedCornersTransform.CornerType.ALL)
        )
        // The listener receives the position captured when the row was bound.
        holder.layout.setOnClickListener {
            click.click(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReadViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_shelf, parent, false)
        return ReadViewHolder(view)
    }

    inner class ReadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout: ConstraintLayout = itemView.findViewById(R.id.itemShelf_root)
        var ivIcon: ImageView = itemView.findViewById(R.id.itemShelf_iv_icon)
        var tvName: TextView = itemView.findViewById(R.id.itemShelf_tv_name)
        var tvChapter: TextView = itemView.findViewById(R.id.item_new_chapter)
        /**
         * The author text goes into the view whose id names the chapter, and the progress text
         * goes into item_new_chapter.
         */
        var author: TextView = itemView.findViewById(R.id.itemShelf_tv_chapter)
    }
}
