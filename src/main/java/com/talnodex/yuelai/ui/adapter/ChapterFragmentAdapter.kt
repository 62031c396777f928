/*
 * Serves a fixed list of fragments as pager pages; list must be set and fm non-null, or counting,
 * lookup or construction throws.
 */
package com.talnodex.yuelai.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.talnodex.yuelai.ui.base.BaseFragment

class ChapterFragmentAdapter @JvmOverloads constructor(fm: FragmentManager?, var list: List<BaseFragment>? = null) : FragmentPagerAdapter(fm!!) {

    override fun getCount(): Int {
        return list!!.size
    }

    override fun getItem(position: Int): BaseFragment {
        return list!![position]
    }
}
