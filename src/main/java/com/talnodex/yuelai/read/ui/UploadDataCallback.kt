/*
 * Logs the result of a book-save request: on failure it logs the message, and on success it logs a
 * fixed line while ignoring the returned bean.
 */
package com.talnodex.yuelai.read.ui

import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.utils.LogUtils

class UploadDataCallback : ResponseCallBack<BookBean> {
    override fun fail(msg: String?) {
        LogUtils.log("bookDetailsActivity", "保存异常：$msg")
    }

    override fun success(resultBean: BookBean?) {
        LogUtils.log("bookDetailsActivity", "添加书架成功...")
    }

}
