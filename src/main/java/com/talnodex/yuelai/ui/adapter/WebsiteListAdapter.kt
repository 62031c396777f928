/*
 * Shows WebSiteBean rows in one of two modes chosen by setShowType. Mode 1 lists sites with a
 * switch whose state is read from and written to SqlDataUtils by web_url. Mode 2 lists sources
 * with their newest chapter and highlights the one given to setShowUrl. Every mode draws a
 * five-star score row. setShowType and setShowUrl only store fields, so their effect appears when
 * rows are next bound.
 */
package com.talnodex.yuelai.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.kyleduo.switchbutton.SwitchButton
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils

import kotlin.random.Random

class WebsiteListAdapter(
    private var context: Context,
    var list: MutableList<WebSiteBean>?,
    private var onRecyclerViewClickListener: OnRecyclerViewClickListener
) : RecyclerView.Adapter<WebsiteListAdapter.Companion.ViewHolder>() {

    /**
     * Selection key used only in mode 2; the defaults 0 and "" mark a row only if a bean has webId
     * 0 and an empty web_name.
     */
    private var show_id = 0
    /**
     * The default 0 matches neither branch, so such rows only get the star row.
     */
    private var show_type = 0
    private var show_name  =""

    /**
     * 设置列表的显示类型
     * */
    fun setShowType(type: Int){
        // Stores the mode without notifying; rows already on screen keep their old mode until
        // rebound.
        show_type = type
    }
    /**
     * 根据网站的类型和名称来确定选中效果
     * */
    fun setShowUrl(webId: Int,name: String){
        // The highlighted row is the one whose webId and web_name equal the webId and name given;
        // both must match.
        show_id = webId
        show_name = name
    }
    override fun getItemCount(): Int {
        return if (this.list == null) 0 else this.list!!.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean: WebSiteBean = list!![position]

        if (show_type == 1){
            holder.sw_change.visibility = View.VISIBLE
            // The first character of web_name becomes the round badge text.
            holder.big_web.text = bean.web_name.subSequence(0, 1)
            holder.source.text = "来源：${bean.web_url}"
            holder.chapter.text = bean.web_name
            // The switch is on only when the stored flag for this web_url is 1; toggling writes 1
            // or 0 back. A recycled row's listener goes first, so it stores nothing for its old site.
            holder.sw_change.setOnCheckedChangeListener(null)
            holder.sw_change.isChecked = SqlDataUtils.selectWebsite(bean.web_url) == 1
            holder.rootlayout.background = QUtils.getGradientDrawable(context, 10, R.color.white)

            /**
             * 网站是否开启
             * */
            holder.sw_change.setOnCheckedChangeListener { _, isChecked ->
                SqlDataUtils.updateWebsite(bean.apply { web_state = if (isChecked) 1 else 0 })
            }

            // Picks an index from 0 to 5 into arrBgColor on each bind, so a row's badge color can
            // change when it is scrolled back into view.
            val nextInt = Random.nextInt(6)
            holder.big_web.background = QUtils.getGradientDrawable(context, 40, arrBgColor[nextInt])
            // A recycled row still holds the stars from its previous bind; clearing them first
            // keeps the count at five.
            holder.score.removeAllViews()
        } else if (show_type == 2){
            holder.sw_change.visibility = View.GONE
            holder.big_web.text = bean.web_source.subSequence(0, 1)
            holder.chapter.text = bean.newest_chapter
            holder.source.text = "来源：${bean.web_source}"

            /**
             * 网站评分  满分5分
             * */
            holder.score.removeAllViews()

            // The selected row gets the theme color and no click listener, so picking the current
            // source again forwards nothing from this bind.
            if (bean.webId == show_id && bean.web_name == show_name){
                /**
                 * 选中
                 * */
                holder.big_web.background = QUtils.getGradientDrawable(context, 40, R.color.theme_color)
                holder.chapter.setTextColor(context.getColor(R.color.theme_color))
            } else{
                holder.big_web.background = QUtils.getGradientDrawable(context, 40, R.color.color_d0)
                holder.chapter.setTextColor(context.getColor(R.color.black))
                holder.rootlayout.setOnClickListener {
                    // Forwards the bind-time position, which the caller maps back into list.
                    onRecyclerViewClickListener.click(position)
                }
            }

        }

        // One LayoutParams object is shared by all five star views, each with a 10-pixel left
        // margin.
        val textParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        textParam.setMargins(10, 0, 0, 0)
        for (index in 0..4) {
            val textView = TextView(context)
            textView.width = 25 //只能以像素为单位
            textView.height = 25
            textView.layoutParams = textParam
            // Stars fill left to right: a web_score of 3 fills indices 0, 1 and 2 and leaves 3 and
            // 4 empty; 0 or less leaves all five empty.
            if (bean.web_score > index) {
                textView.setBackgroundResource(R.mipmap.whole_star)
            } else {
                textView.setBackgroundResource(R.mipmap.star_no_click)
            }
            holder.score.addView(textView)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.website_item,
            parent, false
        )
        return ViewHolder(view)
    }

    companion object {
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootlayout: ConstraintLayout = itemView.findViewById(com.sjm.baozi.R.id.root_layout)
            val big_web: TextView = itemView.findViewById(R.id.big_website)
            val chapter: TextView = itemView.findViewById(R.id.newest_chapter)
            val source: TextView = itemView.findViewById(R.id.item_source)
            val score: LinearLayout = itemView.findViewById(R.id.score_layout)
            val sw_change: SwitchButton = itemView.findViewById(com.sjm.baozi.R.id.sw_button)
        }
    }

    /**
     * With index -1 the bean is appended; any other index value only switches to replace mode.
     */
    fun setList(data: WebSiteBean, index: Int = -1) {
        if (list == null) {
            list = mutableListOf<WebSiteBean>()
        }
        if (index != -1){
            // Replace mode overwrites the first row with the same webId and returns; if none
            // matches, nothing is added and no refresh happens.
            for (i in 0 until list!!.size){
                if (list!![i].webId == data.webId){
                    list!![i] = data
                    this.notifyDataSetChanged()
                    return
                }
            }
        } else{
            list!!.add(data)
            this.notifyDataSetChanged()
        }
    }

    /**
     * Badge colors for mode-1 rows, picked by the random index in onBindViewHolder.
     */
    private val arrBgColor = intArrayOf(
        R.color.color_website_1,
        R.color.color_website_2,
        R.color.color_website_3,
        R.color.color_website_4,
        R.color.color_website_5,
        R.color.color_website_6,
        R.color.color_website_7
    )
}
