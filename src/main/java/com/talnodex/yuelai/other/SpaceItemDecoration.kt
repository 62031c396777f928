/*
 * Gives RecyclerView grid items a fixed left and bottom gap, removing the bottom gap for the last
 * spanCount items.
 */
package com.talnodex.yuelai.other

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(
    private val leftSpace: Int,
    private val bottomSpace: Int,
    private val spanCount: Int       //列数
) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.left = leftSpace
        outRect.bottom = bottomSpace

        //如果对应的recyclerView的adapter还未创建时 则不做处理
        if (parent.adapter == null) {
            return
        }

        // A zero spanCount or bottomSpace skips this. Example: with 9 items and spanCount 3,
        // position 6 gives 9-6-1=2, below 3, so its bottom becomes 0; position 5 gives 3 and keeps
        // bottomSpace.
        if (spanCount != 0 && bottomSpace != 0) {
            //根据条目数和列数计算，设置最后一行不需要bottom
            if (parent.adapter!!.itemCount - parent.getChildLayoutPosition(view) - 1 < spanCount) {
                //最后一行设置为0
                outRect.bottom = 0
            }
        }
    }
}
