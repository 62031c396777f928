/*
 * Binds each BookBean to an item_shelf row and adds an edit mode in which rows show a selection
 * mark. A list of Boolean flags, index-aligned with the books, records the selection. choose,
 * chooseAll and deleteList read or change these flags, and the books setter resets them all to
 * false whenever the list is replaced. Clicks report the position, and long presses pass the row's
 * root view, tagged with the book id.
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
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.other.GlideRoundedCornersTransform
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenUtils

import java.util.Collections

class ShelfAdapter(
    var context: Context,
    var list: MutableList<BookBean>?,
    var click: OnRecyclerViewClickListener,
    var longClick: View.OnLongClickListener?
) : RecyclerView.Adapter<ShelfAdapter.ViewHolder>() {

    /**
     * Read and written through type. A value of 2 gives the wide cover and anything else the
     * narrow one. Setting it does not refresh rows.
     */
    private var mType = 0

    /**
     * Index i is true when book i is selected. It stays null for a null list until books is set.
     */
    private var listState: MutableList<Boolean>? = null//保存每个item的状态
    /**
     * 编辑模式. Setting it redraws every row to show or hide the selection marks; existing
     * selections are kept.
     */
    var mode = false //编辑模式
        set(mode) {
            field = mode
            notifyDataSetChanged()
        }

    /**
     * Starts every book unselected, so the flags match the list in size.
     */
    init {
        if (list != null) {
            listState = ArrayList()
            for (i in 0 until list!!.size) {
                listState!!.add(false)
            }
        }
    }

    var type: Int
        get() = mType
        set(type) {
            mType = type
        }

    /**
     * 选中
     */
    fun choose(position: Int) {
        // Flips one row, so a second call restores it. The whole list is then redrawn.
        listState!![position] = !listState!![position]//改变状态
        notifyDataSetChanged() //刷新
    }

    /**
     * 全选
     */
    fun chooseAll() {
        if (list != null && list!!.size > 0) {
            // Toggles as a group: if every flag is already true, all are cleared; otherwise all
            // are set. An empty or null list does nothing.
            if (!listState!!.contains(false)) {//全选
                Collections.fill(listState!!, false)
            } else {
                Collections.fill(listState!!, true)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * 获取用户选中删除的item list
     */
    val deleteList: MutableList<BookBean>
        get() {
            if (listState == null) {
                return ArrayList()
            }
            val deleteList: MutableList<BookBean> = ArrayList()
            // Keeps shelf order. For flags [true, false, true], it returns books 0 and 2.
            for (i in listState!!.indices) {
                if (listState!![i]) {
                    deleteList.add(list!![i])
                }
            }
            return deleteList
        }


    override fun getItemCount(): Int = list?.size?:0

    /**
     * The list as the shelf screens set it; the adapter keeps a copy.
     */
    var books: List<BookBean>
        get() = list ?: ArrayList()
        set(list) {
        // The flags are rebuilt to the new size, which drops all earlier selections.
        listState = ArrayList<Boolean>()
        for (i in 0 until list.size) {
            listState!!.add(false)
        }
        this.list = list.toMutableList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list!![position]
        QUtils.loadImage(
            holder.ivIcon, item.book_img, GlideRoundedCornersTransform(
                context, 4f, GlideRoundedCornersTransform.CornerType.ALL
            )
        )
        holder.tvName.text = item.name
        // Falls back to 未阅读 when there is neither a current chapter nor any cached chapters.
        holder.tvChapter.text = if (item.new_chapter != "") {
            "阅读到: ${item.new_chapter}"
        } else if (item.cache_num > 0) {
            "已缓存${item.cache_num}章"
        } else {
            "未阅读"
        }
        val lp = holder.ivIcon.layoutParams as ConstraintLayout.LayoutParams
        // Same sizing rule as the reading records: on a 1080-pixel screen, 432 by 324 for type 2,
        // else 270 by 337.
        if (mType == 2) {
            lp.width = (ScreenUtils.getDmWidth() * 0.4f).toInt()
            lp.height = (lp.width * 0.75f).toInt()
        } else {
            lp.width = (ScreenUtils.getDmWidth() * 0.25f).toInt()
            lp.height = (lp.width * 1.25f).toInt()
        }

        if (mode) {
            holder.ivState.visibility = View.VISIBLE
            if (listState!![position]) {
                holder.ivState.background = ResourcesCompat.getDrawable(
                    context.resources,
                    R.mipmap.shelf_selected_bg, null
                )
            } else {
                holder.ivState.background = ResourcesCompat.getDrawable(
                    context.resources,
                    R.mipmap.shelf_unselected_bg, null
                )
            }
        } else {
            holder.ivState.visibility = View.GONE
        }
        // Hidden when there is no newer chapter, so a recycled row does not keep the old text.
        if ("" != item.web_new_chapter ){
            holder.tvWebChapter.text = "已更新 ${item.web_new_chapter}"
            holder.tvWebChapter.visibility = View.VISIBLE
        } else {
            holder.tvWebChapter.visibility = View.GONE
        }
        holder.root.setOnClickListener {
            click.click(position)
        }
        // The long-click handler gets only the view, so the book id on the root identifies the
        // pressed book.
        holder.root.tag = list!![position].id
        holder.root.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // It receives the root view, which carries the tag. The shelf manager passes no
                // listener: there a long press does nothing.
                return longClick?.onLongClick(holder.root) ?: false
            }

        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_shelf, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var root: ConstraintLayout = itemView.findViewById(R.id.itemShelf_root)
        var tvName: TextView = itemView.findViewById(R.id.itemShelf_tv_name)
        var tvChapter: TextView = itemView.findViewById(R.id.itemShelf_tv_chapter)
        var ivIcon: ImageView = itemView.findViewById(R.id.itemShelf_iv_icon)
        var ivState: ImageView = itemView.findViewById(R.id.itemShelf_iv_state)
        var tvWebChapter: TextView = itemView.findViewById(R.id.item_new_chapter)
    }

}
