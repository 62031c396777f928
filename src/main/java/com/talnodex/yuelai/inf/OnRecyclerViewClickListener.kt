/*
 * Callback with one method that receives a clicked position.
 */
package com.talnodex.yuelai.inf

interface OnRecyclerViewClickListener {

    fun click(position: Int)
}
