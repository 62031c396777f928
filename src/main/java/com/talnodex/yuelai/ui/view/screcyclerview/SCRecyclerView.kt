package com.talnodex.yuelai.ui.view.screcyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that asks its LoadingListener for more rows when the list is scrolled to its
 * end (onLoadMore), and for fresh rows when it is pulled down while at the top (onRefresh). Each
 * request is made once until refreshComplete / loadMoreComplete is called. Both are enabled until
 * switched off.
 */
class SCRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    interface LoadingListener {
        fun onRefresh()
        fun onLoadMore()
    }

    private var loadingListener: LoadingListener? = null
    private var pullRefreshEnabled = true
    private var loadingMoreEnabled = true
    private var isRefreshing = false
    private var isLoadingMore = false
    private var downY = -1f
    /** How far a pull at the top has to go before it refreshes: 60dp. */
    private val pullDistance = 60 * context.resources.displayMetrics.density

    fun setLoadingListener(listener: LoadingListener) {
        loadingListener = listener
    }

    fun setPullRefreshEnabled(enabled: Boolean) {
        pullRefreshEnabled = enabled
    }

    fun setLoadingMoreEnabled(enabled: Boolean) {
        loadingMoreEnabled = enabled
    }

    fun refreshComplete() {
        isRefreshing = false
    }

    fun loadMoreComplete() {
        isLoadingMore = false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = if (canScrollVertically(-1)) -1f else ev.y
            MotionEvent.ACTION_MOVE -> if (canScrollVertically(-1)) downY = -1f
            MotionEvent.ACTION_UP -> {
                if (downY >= 0 && ev.y - downY > pullDistance && pullRefreshEnabled && !isRefreshing) {
                    isRefreshing = true
                    loadingListener?.onRefresh()
                }
                downY = -1f
            }
            MotionEvent.ACTION_CANCEL -> downY = -1f
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (dy > 0) checkLoadMore()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) checkLoadMore()
    }

    /** The end is reached when the list cannot scroll further down and holds at least one row. */
    private fun checkLoadMore() {
        val count = adapter?.itemCount ?: 0
        if (loadingMoreEnabled && !isLoadingMore && !isRefreshing && count > 0 && !canScrollVertically(1)) {
            isLoadingMore = true
            loadingListener?.onLoadMore()
        }
    }
}
