/*
 * Reacts to a ComicBean response: success logs a message and, when a handler is registered under
 * "shelf_cartoon", sends it empty message 1000; failures are ignored.
 */
package com.talnodex.yuelai.comic.ui

import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.utils.QUtils

class UploadDataCallback : ResponseCallBack<ComicBean> {

    override fun success(resultBean: ComicBean?) {
        System.out.println("漫画保存记录成功")
        if(QUtils.handlers["shelf_cartoon"] != null) {
            QUtils.handlers["shelf_cartoon"]!!.sendEmptyMessage(1000)
        }
    }

    override fun fail(msg: String?) {
    }
}
