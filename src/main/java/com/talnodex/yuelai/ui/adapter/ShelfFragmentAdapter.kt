/*
 * Serves a list of BaseFragment pages to a FragmentPagerAdapter, using the list size as the page
 * count and the fragment at each index as the page.
 */
package com.talnodex.yuelai.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talnodex.yuelai.ui.base.BaseFragment

class ShelfFragmentAdapter : FragmentPagerAdapter {

    var list: List<BaseFragment>? = null

    override fun getCount(): Int {
        return list!!.size
    }

    override fun getItem(position: Int): BaseFragment {
        return list!![position]
    }

    /**
     * With this constructor, list must be set before pages are requested, since getCount reads it
     * directly.
     */
    constructor(fm: FragmentManager?) : super(fm!!)

    constructor(fm: FragmentManager?,list:List<BaseFragment>?):super(fm!!){
        this.list = list
    }
}
