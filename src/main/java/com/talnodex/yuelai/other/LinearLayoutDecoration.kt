package com.talnodex.yuelai.other

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Space below every item of a vertical list; with firstTop the first item also gets it above.
 */
class LinearLayoutDecoration(
    private val space: Int,
    private val firstTop: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.bottom = space
        if (firstTop && parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space
        }
    }
}
