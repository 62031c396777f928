/*
 * Grid-style adapter that shows each book's cover and bold name, reading from a list that must be
 * non-null whenever the view asks for a count or a row. Rows reuse a recycled view and its tagged
 * ViewHolder, and the cover size depends on how many books the list holds.
 */
package com.talnodex.yuelai.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.other.GlideRoundedCornersTransform
import com.talnodex.yuelai.utils.FontUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenUtils

public class BookShowAdapter(var context: Context, var mList: List<BookBean>?) : BaseAdapter() {

    /**
     * Screen width in pixels, read once when the adapter is built.
     */
    var phone_width: Int

    init {
        val displayMetrics = context.resources.displayMetrics
        this.phone_width = displayMetrics.widthPixels
    }

    override fun getItem(position: Int): Any {
        return mList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mList!!.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var holder: ViewHolder
        var view: View
        // A fresh row inflates the layout and stores its holder as the tag, so later recycled rows
        // skip the view lookups.
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.inside_recommned, null)
            holder.img = view.findViewById(R.id.insideRecommend_iv_icon) as ImageView
            holder.name = view.findViewById(R.id.insideRecommend_tv_name) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        holder.name.text = mList!![position].name
        FontUtils.setTextBold(holder.name)
        val layoutParams = holder.img.layoutParams as LinearLayout.LayoutParams
        // List size picks the cover width: 6 books give 30% of the screen, 8 give 21%, and 12 take
        // the 30% branch since it is tested first; height is 1.25 times the width, and any other
        // size keeps the layout's own values.
        if (mList!!.size % 3 == 0) {
            layoutParams.width = (ScreenUtils.getDmWidth() * 0.3f).toInt()
            layoutParams.height = (layoutParams.width * 1.25f).toInt()
        } else if (mList!!.size % 4 == 0) {
            layoutParams.width = (ScreenUtils.getDmWidth() * 0.21f).toInt()
            layoutParams.height = (layoutParams.width * 1.25f).toInt()
        }
        // The cover loads with a 7f rounded-corner transform on the right side.
        QUtils.loadImage(holder.img, mList!![position].book_img, GlideRoundedCornersTransform(context, 7f, GlideRoundedCornersTransform.CornerType.RIGHT))
        return view
    }


    class ViewHolder {
        lateinit var img: ImageView
        lateinit var name: TextView
    }
}
