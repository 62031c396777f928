/*
 * Callback with one method that receives an index together with a position.
 */
package com.talnodex.yuelai.inf

interface OnRecyclerViewIndexClick {

    fun click(index: Int, position: Int)
}
