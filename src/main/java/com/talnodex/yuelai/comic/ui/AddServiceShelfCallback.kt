/*
 * Handles the result of a request that returns a BookBean by logging only: the failure message, or
 * a fixed success note.
 */
package com.talnodex.yuelai.comic.ui

import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.utils.LogUtils

class AddServiceShelfCallback : ResponseCallBack<BookBean> {
    override fun fail(msg: String?) {
        LogUtils.log("bookDetailsActivity", "保存异常：$msg")
    }

    override fun success(resultBean: BookBean?) {
        LogUtils.log("bookDetailsActivity", "添加书架成功...")
    }
}
