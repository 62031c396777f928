/*
 * Shows a comic's pages as a vertical list of images, one URL per row from mData. Each bind looks
 * up the site rule for the current book's web_id under the "comic" type and uses its headers to
 * load the image. setList appends a new batch of URLs and swaps in the book, while clearList drops
 * the data. When showAd is on, some rows also show a full-screen ad panel. Clicks go to onClick as
 * code 0 for the image, 1 for the video button and 2 for the VIP button.
 */
package com.talnodex.yuelai.comic.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.ui.view.HeaderImageView
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenUtils

class ComicImgAdapter(
    var mContext: Activity,
    private var bookBean: BookBean,
    var mData: MutableList<String>?,
    var onClick: OnRecyclerViewClickListener
): RecyclerView.Adapter<ComicImgAdapter.Companion.IconViewHolder >() {
    /**
     * While false, onBindViewHolder leaves the ad views untouched, so they keep whatever
     * visibility the layout or an earlier bind gave them.
     */
    var showAd = false
    var phoneWidth = ScreenUtils.getDmWidth()

    /**
     * No notify is sent here; the next setList starts a new list from its argument instead of
     * appending.
     */
    fun clearList(){
        this.mData = null
    }

    override fun getItemCount(): Int {
        return if (mData == null) 0 else mData!!.size
    }
    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<String>,bookBean: BookBean){
        // Replacing the book changes which site rule every later bind looks up, including rows
        // already in the list.
        this.bookBean = bookBean
        if (mData == null) {
            // toMutableList copies the first batch, so later batches are appended to the adapter's
            // own list rather than the caller's.
            mData = list.toMutableList()
        } else {
            mData!!.addAll(list)
        }
        notifyDataSetChanged()
    }

    companion object {
        class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var ivIcon: HeaderImageView = itemView.findViewById(R.id.item_img)
            var adLayout: ConstraintLayout = itemView.findViewById(R.id.ad_layout)
            var ivAd: RelativeLayout = itemView.findViewById(R.id.iv_ad)
            var tvHint: TextView = itemView.findViewById(R.id.hint_text)
            var btVideo: TextView = itemView.findViewById(R.id.bt_video)
            var btVip: TextView = itemView.findViewById(R.id.bt_vip)
            var cLayout: LinearLayout = itemView.findViewById(R.id.click_layout)
        }
    }


    override fun onBindViewHolder(holder: Companion.IconViewHolder, position: Int) {
        val websiteRuleBean = CatchUtils.getOneRule(bookBean.web_id, "comic")
        if (websiteRuleBean.header != null) {
            val lp = holder.ivIcon.layoutParams as ConstraintLayout.LayoutParams
            lp.width = mContext.resources.displayMetrics.widthPixels
            holder.ivIcon.layoutParams = lp
            // position is always below getItemCount, which is 0 while mData is null, so the list
            // is non-null here.
            holder.ivIcon.setUrl(mData!![position])
            holder.ivIcon.setHeader(websiteRuleBean.header)
            holder.ivIcon.setError(R.mipmap.comic_load_bg)
            holder.ivIcon.setPlaceholder(R.mipmap.load_1_bg)
        }
        // Ad slots are positions 40, 60, 80 and so on; position 20 is excluded by the strict ">
        // 20". Other positions hide the ad views a recycled holder may still show.
        if (showAd) {
            if (position > 20 && position % 20 == 0) {
                val initBean = QUtils.initBean
                if (initBean!!.adsList!!.readLast!!.type == 3) {
                    holder.adLayout.visibility = View.VISIBLE
                    holder.tvHint.visibility = View.VISIBLE
                    val lp = holder.adLayout.layoutParams
                    lp.height = ScreenUtils.getHeight(mContext)
                    holder.adLayout.layoutParams = lp
                    // The panel is one screen tall with its content pushed down a quarter screen;
                    // on a 2000-pixel screen that is a 500-pixel top padding.
                    holder.adLayout.setPadding(0, ScreenUtils.getHeight(mContext) /4, 0, 0)
                    holder.cLayout.visibility = View.VISIBLE
                    // Listeners are set again on each ad bind so a recycled holder reports the
                    // clicks of the row it now shows.
                    holder.btVideo.setOnClickListener {
                        onClick.click(1)
                    }
                    holder.btVip.setOnClickListener {
                        onClick.click(2)
                    }
                } else {
                    holder.adLayout.visibility = View.GONE
                    holder.tvHint.visibility = View.GONE
                    holder.cLayout.visibility = View.GONE
                }
            } else {
                holder.adLayout.visibility = View.GONE
                holder.tvHint.visibility = View.GONE
                holder.cLayout.visibility = View.GONE
            }
        }
        holder.ivIcon.setOnClickListener {
            onClick.click(0)
        }
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): Companion.IconViewHolder {
        // With a null root the item's XML layout_ attributes are not applied; RecyclerView gives
        // the view default layout params when it adds it.
        return Companion.IconViewHolder(
            LayoutInflater.from(
                mContext
            ).inflate(R.layout.item_comic_img,null)
        )
    }

}
