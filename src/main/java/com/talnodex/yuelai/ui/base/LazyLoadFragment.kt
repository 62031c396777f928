package com.talnodex.yuelai.ui.base

import androidx.fragment.app.Fragment

/**
 * Calls onFragmentFirstVisible once, the first time the fragment is resumed while visible: shown
 * (not hidden) and, inside a pager, the current page.
 */
abstract class LazyLoadFragment : Fragment() {
    private var isFirstVisible = true

    protected open fun onFragmentFirstVisible() {
    }

    private fun dispatchFirstVisible() {
        @Suppress("DEPRECATION")
        if (isFirstVisible && isResumed && !isHidden && userVisibleHint) {
            isFirstVisible = false
            onFragmentFirstVisible()
        }
    }

    override fun onResume() {
        super.onResume()
        dispatchFirstVisible()
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        @Suppress("DEPRECATION")
        super.setUserVisibleHint(isVisibleToUser)
        dispatchFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        dispatchFirstVisible()
    }
}
