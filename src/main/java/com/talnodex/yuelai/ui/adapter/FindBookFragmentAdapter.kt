/*
 * Feeds a list of BaseFragment pages to a ViewPager through FragmentPagerAdapter; the page count
 * and each page come straight from that list, in list order.
 */
package com.talnodex.yuelai.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talnodex.yuelai.ui.base.BaseFragment

class FindBookFragmentAdapter : FragmentPagerAdapter {
    var list: List<BaseFragment> ?= null
    private var fragmentManager:FragmentManager? = null;
    constructor(fm: FragmentManager?) : super(fm!!)
    constructor(fm: FragmentManager?, list: List<BaseFragment>?):super(fm!!){
        this.list = list;
        this.fragmentManager= fm
    }
    /**
     * The list must be set, through the two-argument constructor or the property, before the pager
     * asks for the count.
     */
    override fun getCount(): Int {
        return list!!.size
    }

    override fun getItem(position: Int): BaseFragment {
        return list!!.get(position);
    }

}
