/*
 * Fills a grid of fonts for choosing and downloading, with one cell per FontsBean. getView reuses
 * cells through a ViewHolder kept in the view tag, then picks the button state by comparing the
 * font name with the one read from ReadConfig and checking whether the font file exists. Clicks go
 * to onClick with code 1 for use or 2 for download, plus the position. Position 0 is handled as
 * the built-in default: it never offers a download and loads no picture.
 */
package com.talnodex.yuelai.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.FontsBean
import com.talnodex.yuelai.inf.OnRecyclerViewIndexClick
import com.talnodex.yuelai.read.bean.ReadConfig
import com.talnodex.yuelai.utils.QUtils

import java.io.File

class CommonGridViewAdapter(var mContext: Context, var mList: List<FontsBean>?, var layoutId: Int, var onClick: OnRecyclerViewIndexClick) : BaseAdapter() {
    /**
     * Name of the font in use, read once at construction; an empty setting is mapped to "系统字体", so
     * it compares equal to an entry with that name.
     */
    var typeface: String = ReadConfig.getTypeface()

    init {
        if (typeface == "") {
            typeface = "系统字体"
        }
    }

    override fun getCount(): Int {
        return mList!!.size
    }

    override fun getItem(position: Int): Any {
        return mList!![position]
    }

    fun setList(list: List<FontsBean>) {
        // Replaces the reference rather than copying, so later changes to the caller's list show
        // on the next refresh.
        mList = list
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val viewHolder: ViewHolder
        // Only a newly inflated cell looks up its views; recycled cells take them from the tag, so
        // each set of views is found once.
        if (convertView == null) {
            viewHolder = ViewHolder()
            convertView = LayoutInflater.from(mContext).inflate(layoutId, null)
            viewHolder.item_img = convertView.findViewById(R.id.item_img)
            viewHolder.item_state = convertView.findViewById(R.id.font_state)
            viewHolder.item_button = convertView.findViewById(com.sjm.baozi.R.id.bt_download)
            viewHolder.item_pro = convertView.findViewById(R.id.font_download)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        // File.length() returns 0 for a missing file, which drives the download test below.
        val path = QUtils.getFontPath(mContext, mList!![position].name)
        val file = File(path)

        if (position == 0) {
            viewHolder.item_button.background = mContext.getDrawable(R.drawable.bg_angle_bes_3_blue)
        }
        // The font currently in use gets the gray "使用中" style, whether or not its file exists, and
        // no action (a recycled cell drops the one it had).
        if (typeface == mList!![position].name) {
            viewHolder.item_button.background = mContext.getDrawable(R.drawable.bg_angle_bes_3_gray)
            viewHolder.item_button.setTextColor(mContext.getColor(R.color.white))
            viewHolder.item_button.text = "使用中"
            viewHolder.item_button.setOnClickListener(null)
            viewHolder.item_state.text = "已下载"
        } else {
            // Download is offered when the file is empty or missing, except at position 0: for
            // example, position 3 with no file shows "下载", shows the bean's size as its state, and
            // a click sends click(2, 3).
            if (file.length().toInt() <= 0 && position != 0) {
                viewHolder.item_button.background = mContext.getDrawable(R.drawable.bg_angle_3_blue)
                viewHolder.item_button.setTextColor(mContext.getColor(R.color.theme_color))
                viewHolder.item_button.text = "下载"
                viewHolder.item_button.setOnClickListener { v: View? -> onClick.click(2, position) }
                viewHolder.item_state.text = mList!![position].size
            } else {
                viewHolder.item_button.background = mContext.getDrawable(R.drawable.bg_angle_bes_3_blue)
                viewHolder.item_button.setTextColor(mContext.getColor(R.color.white))
                viewHolder.item_button.text = "使用"
                viewHolder.item_button.setOnClickListener { v: View? -> onClick.click(1, position) }
                if (position == 0) {
                    viewHolder.item_state.text = "默认"
                } else {
                    viewHolder.item_state.text = "已下载"
                }
            }
        }

        //图片
        if (position != 0) {
            QUtils.loadImage(viewHolder.item_img, mList!![position].pic)
        }
        return convertView!!
    }

    class ViewHolder {
        lateinit var item_img: ImageView
        lateinit var item_pro: ProgressBar
        lateinit var item_state: TextView
        lateinit var item_button: TextView
    }
}
