/*
 * Turns a list of EpisodeBean entries into TextView cells for a grid, showing each name and
 * highlighting at most one position. getView recycles cells through a ViewHolder kept in the view
 * tag, and it restyles every cell on each call. The type field picks one of two looks. setListData
 * and setSelected only replace fields, so the owning grid must redraw before the changes show.
 */
package com.talnodex.yuelai.video.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.EpisodeBean
import com.talnodex.yuelai.utils.QUtils

class VideoEpisodeAdapter(
    var context: Context,
    mList: List<EpisodeBean>?, // 集数

    var type: Int = 0
): BaseAdapter() {

    var mList: List<EpisodeBean>? = null;
    /**
     * -1 matches no position, so nothing is highlighted until setSelected is called.
     */
    private var selected_index = -1

    init {
        this.mList = mList
    }

    override fun getCount(): Int {
        // A null list reports zero rows, so the grid requests no cells from getItem or getView.
        return if (mList == null) 0 else mList!!.size
    }

    override fun getItem(position: Int): Any {
        return mList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        var convertView: View? = convertView
        // Each styling branch below sets both the background and the text color, because a
        // recycled cell still carries the previous cell's highlight.
        if (convertView == null) {
            holder = ViewHolder()
            convertView = LayoutInflater.from(context).inflate(R.layout.item_episode_tv, null)
            holder.number = convertView.findViewById<View>(R.id.item_tv) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // type 1 gives 13sp text with a theme_color background when selected. Any other value,
        // including the default 0, uses the else styling.
        if(type == 1){
            holder.number.setTextSize(13F)
            holder.number.text = mList!![position].name
            if(selected_index == position){
                holder.number.background = QUtils.getGradientDrawable(context, 2, R.color.theme_color )
                holder.number.setTextColor(context.getColor(R.color.white))
            }else{
                holder.number.background = QUtils.getGradientDrawable(context, 2, R.color.color_f6f )
                holder.number.setTextColor(context.getColor(R.color.black))
            }
        }else{
            holder.number.text = mList!![position].name
            if(selected_index == position){
                holder.number.background = QUtils.getGradientDrawable(context, 12, R.color.transparent10 )
                holder.number.setTextColor(context.getColor(R.color.theme_color))
            }else{
                holder.number.background = QUtils.getGradientDrawable(context, 12, R.color.color_f6f )
                holder.number.setTextColor(context.getColor(R.color.color_6f))
            }
        }

        return convertView!!
    }

    class ViewHolder {
        lateinit var number: TextView
    }

    fun  setListData(list:List<EpisodeBean> ){
        this.mList = list
    }

    fun setSelected(index:Int){
        this.selected_index = index
    }

}
