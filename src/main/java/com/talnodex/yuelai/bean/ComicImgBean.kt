/*
 * Pairs an image's width and height, given at construction, with a url set afterwards.
 */
package com.talnodex.yuelai.bean

class ComicImgBean(
        var width: Int, var height: Int) {
    var url: String = ""

}
