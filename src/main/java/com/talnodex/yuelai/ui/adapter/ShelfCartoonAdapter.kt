/*
 * Shows BookBean items as shelf cards and keeps a per-item selection flag for a selection mode.
 * listState holds one false flag per item, built in init and setList. choose and chooseAll change
 * those flags, and onBindViewHolder and getDeleteList read them. Every state change calls
 * notifyDataSetChanged, so all rows rebind. Long clicks pass the root view, tagged with the book
 * id, to longClick.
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

class ShelfCartoonAdapter(var context: Context, var mList: List<BookBean>?, var onClick: OnRecyclerViewClickListener,
                  var longClick: View.OnLongClickListener?)
    : RecyclerView.Adapter<ShelfCartoonAdapter.Companion.ViewHolder>() {

    // Selection flag for each item, kept parallel to mList
    private var listState: MutableList<Boolean>? = null
    /**
     * When true, each row shows its check icon; set through setMode.
     */
    private var mode = false

    /**
     * Starts with one false flag per item so indexes line up with mList; a null list leaves
     * listState null.
     */
    init {
        if (mList != null) {
            listState = ArrayList()
            for (x in 0 until mList!!.size) {
                listState!!.add(false)
            }
        }
    }

    /**
     * Flips one item's flag and rebinds all rows so its icon updates.
     */
    fun choose(position: Int) {
        listState!![position] = !listState!![position]
        notifyDataSetChanged()
    }

    /**
     * Selects every item unless all are already selected, in which case it clears them all; e.g.
     * flags [true, false, true] contain a false, so all become true.
     */
    fun chooseAll() {
        if (mList == null) return
        if (mList!!.size > 0) {
            if (!listState!!.contains(false)) {
                Collections.fill(listState, false)
            } else {
                Collections.fill(listState, true)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Collects the beans whose flag is set, relying on listState and mList having the same size
     * and order.
     */
    fun getDeleteList(): List<BookBean> {
        if (listState == null) return ArrayList()
        val list = ArrayList<BookBean>()
        for (x in 0 until listState!!.size) {
            if (listState!![x]) {
                list.add(mList!![x])
            }
        }
        return list
    }

    override fun getItemCount(): Int {
        return if (mList == null) 0 else mList!!.size
    }

    /**
     * Any earlier selection is dropped, because the flags are rebuilt all false for the new list.
     */
    fun setList(list: List<BookBean>) {
        listState = ArrayList()
        for (x in list.indices) {
            listState!!.add(false)
        }
        mList = list
        notifyDataSetChanged()
    }

    fun setMode(mode: Boolean) {
        this.mode = mode
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mList!![position]
        QUtils.loadImage(holder.ivImg, bean.book_img, GlideRoundedCornersTransform(context, 4f, GlideRoundedCornersTransform.CornerType.ALL))
        val pa = holder.ivImg.layoutParams as ConstraintLayout.LayoutParams
        // The image is 40% of ScreenUtils.getDmWidth() wide in a 4:3 box; if that returns 1080,
        // the width is 432 and the height is 324.
        pa.width = (ScreenUtils.getDmWidth() * 0.4f).toInt()
        pa.height = (pa.width * 0.75f).toInt()
        holder.tvName.text = bean.name
        // The latest-chapter line is hidden when web_new_chapter is empty, so it takes no space.
        if (bean.web_new_chapter.length == 0) {
            holder.tvNewChapter.visibility = View.GONE
        } else {
            holder.tvNewChapter.visibility = View.VISIBLE
        }
        holder.tvNewChapter.text = bean.web_new_chapter
        // Shows a fixed label when new_chapter is empty, otherwise a prefix followed by
        // new_chapter.
        holder.tvRead.text = if (bean.new_chapter == "") "未阅读" else "阅读到:" + bean.new_chapter
        holder.root.setOnClickListener { onClick.click(position) }
        if (mode) {
            holder.ivState.visibility = View.VISIBLE
            if (listState!![position]) {
                holder.ivState.background = ResourcesCompat.getDrawable(context.resources, R.mipmap.icon_checked, null)
            } else {
                holder.ivState.background = ResourcesCompat.getDrawable(context.resources, R.mipmap.icon_check_not, null)
            }
        } else {
            holder.ivState.visibility = View.GONE
        }
        // Tags the root with the book id so the long-click listener, which receives only the view,
        // can tell which book was pressed.
        holder.root.tag = bean.id
        holder.root.setOnLongClickListener { longClick!!.onLongClick(holder.root) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_shelf, parent, false)
        return ViewHolder(v)
    }

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var root: ConstraintLayout = itemView.findViewById(R.id.itemShelf_root)
            var ivImg: ImageView = itemView.findViewById(R.id.itemShelf_iv_icon)
            var tvName: TextView = itemView.findViewById(R.id.itemShelf_tv_name)
            var tvNewChapter: TextView = itemView.findViewById(R.id.item_new_chapter)
            var tvRead: TextView = itemView.findViewById(R.id.itemShelf_tv_chapter)
            var ivState: ImageView = itemView.findViewById(R.id.itemShelf_iv_state)
        }
    }
}
