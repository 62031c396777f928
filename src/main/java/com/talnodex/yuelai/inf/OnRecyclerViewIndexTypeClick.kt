/*
 * Callback reporting a click as two indices plus a type, with four TYPE_ constants (0 to 3) for
 * that type.
 */
package com.talnodex.yuelai.inf

interface OnRecyclerViewIndexTypeClick {

    fun click(index: Int, position: Int, type: Int)

    companion object {
        const val TYPE_LINE = 0
        const val TYPE_MORE = 1
        const val TYPE_GRID = 2
        const val TYPE_MODULE = 3
    }
}
