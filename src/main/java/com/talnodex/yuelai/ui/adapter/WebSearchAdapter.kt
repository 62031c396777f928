/*
 * Binds BookBean search results into rows inflated from web_search_list_item, with cover size and
 * visible fields chosen by mType: "book", "comic" or "video". Items arrive through the constructor
 * list, addAllList, addList and updateList. onBindViewHolder reads each row from list by position.
 * Comic covers are handed to HeaderImageView with the url, a request header from CatchUtils and
 * fallback images; book and video covers load through Glide. Row clicks go to the listener by
 * adapter position, passed through the QUtils.isFastClick() check.
 */
package com.talnodex.yuelai.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.ui.view.HeaderImageView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenUtils

/**
 * list may be null, which counts as an empty adapter; mType is fixed for the adapter's life, so
 * every row uses the same layout branch.
 */
class WebSearchAdapter(
    private var context: Context,
    private val mType: String,
    var list: MutableList<BookBean>?,
    private var onRecyclerViewClickListener: OnRecyclerViewClickListener
) : RecyclerView.Adapter<WebSearchAdapter.Companion.AuthorOtherViewHolder>() {
    /**
     * Creates the backing list on first use, then appends every given item; notifyDataSetChanged
     * rebinds all rows, not just the appended range.
     */
    fun addAllList(list: List<BookBean>) {
        if (this.list == null) {
            this.list = mutableListOf()
            this.list!!.addAll(list)
        } else {
            this.list!!.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Same as addAllList for one book: the list is created if null, the book is appended, and all
     * rows rebind.
     */
    fun addList(book: BookBean) {
        if (this.list == null) {
            this.list = mutableListOf()
            this.list!!.add(book)
        } else {
            this.list!!.add(book)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    /**
     * Replaces each row whose web_id and name both equal book's, refreshing only those positions.
     * A book matching no row changes nothing. list must already be non-null here.
     */
    fun updateList(book: BookBean) {
        val size = this.list!!.size
        for (i in 0 until size) {
            if (book.web_id == list!![i].web_id && book.name == list!![i].name) {
                list!![i] = book
                this.notifyItemChanged(i)
            }
        }
    }

    override fun onBindViewHolder(holder: AuthorOtherViewHolder, position: Int) {
        val bean = this.list!![position]

        /**
         * 封面图片 图片大小
         * */
        val layoutParams = holder.ivIcon.layoutParams

        // An mType other than the three below leaves cover size, image and describe untouched, so
        // only the shared text fields further down are set.
        when (mType) {
            "book" -> {
                //文本
                layoutParams.width = (ScreenUtils.getDmWidth() * 0.25f).toInt()
                // Portrait cover: if getDmWidth() returns 1080, width is 270 and height is (270 *
                // 1.25).toInt() = 337.
                layoutParams.height = (layoutParams.width * 1.25f).toInt()

                holder.describe.visibility = View.VISIBLE
                holder.describe.text = bean.describe

                Glide.with(context)
                    .load(bean.book_img)
                    .error(R.mipmap.load_error_bg)
                    .placeholder(R.mipmap.load_1_bg)
                    .into(holder.ivIcon)
            }
            "comic" -> {
                //漫画
                layoutParams.width = (ScreenUtils.getDmWidth() * 0.4f).toInt()
                // Landscape cover: with width 1080, 0.4 gives 432 wide and (432 * 0.7).toInt() =
                // 302 tall.
                layoutParams.height = (layoutParams.width * 0.7f).toInt()

                holder.describe.visibility = View.VISIBLE
                holder.describe.text = bean.describe

                // The rule is looked up by this book's web_id and "comic"; only its header is
                // used, sent along with the cover url.
                val oneRule = CatchUtils.getOneRule(bean.web_id, "comic")

                val ivIcon = holder.ivIcon
                ivIcon.setUrl(bean.book_img)
                ivIcon.setHeader(oneRule.header)
                ivIcon.setError(R.mipmap.comic_load_bg)
                ivIcon.setPlaceholder(R.mipmap.comic_load_bg)
            }
            "video" -> {
                //视频
                layoutParams.width = (ScreenUtils.getDmWidth() * 0.25f).toInt()
                layoutParams.height = (layoutParams.width * 1.25f).toInt()

                holder.tvProtagonist.visibility = View.VISIBLE
                holder.tvType.visibility = View.VISIBLE

                // Prefixes "主演：" unless book_state already contains "主演", so the label is never
                // doubled.
                holder.tvProtagonist.text = if (bean.book_state.contains("主演")) {
                    bean.book_state
                } else {
                    "主演：" + bean.book_state
                }

                holder.tvType.text = bean.classify//影片类型

                // Video rows show protagonist and type instead of the description.
                holder.describe.visibility = View.GONE

                Glide.with(context)
                    .load(bean.book_img)
                    .error(R.mipmap.comic_load_bg)
                    .placeholder(R.mipmap.comic_load_bg)
                    .into(holder.ivIcon)
            }
        }
        holder.name.text = bean.name

        holder.author.text = bean.author

        holder.source.text = bean.book_source

        holder.layout.setOnClickListener {
            // The position captured at bind time is forwarded only when isFastClick() returns
            // true.
            if (QUtils.isFastClick()) {
                onRecyclerViewClickListener.click(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthorOtherViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.web_search_list_item, parent, false)
        return AuthorOtherViewHolder(view)
    }

    companion object {
        private const val TAG = "WebSearchAdapter"

        /**
         * Looks up each row view once when the row is inflated; onBindViewHolder reuses these
         * fields on every rebind.
         */
        class AuthorOtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val layout: ConstraintLayout = itemView.findViewById(com.sjm.baozi.R.id.root_layout)
            val name: TextView = itemView.findViewById(R.id.item_name)
            val author: TextView = itemView.findViewById(R.id.item_author)
            val describe: TextView = itemView.findViewById(R.id.item_describe)
            val ivIcon: HeaderImageView = itemView.findViewById(R.id.item_img_view)
            val source: TextView = itemView.findViewById(R.id.item_source)
            val tvProtagonist: TextView = itemView.findViewById(R.id.item_protagonist)
            val tvType: TextView = itemView.findViewById(R.id.item_type)
        }
    }
}
