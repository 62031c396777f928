package com.talnodex.yuelai.comic.ui

/**
 * The button of ComicReadActivity's hint dialog; center is true for its middle (retry) button.
 */
interface ClickCallback {
    fun onClick(center: Boolean)
}
