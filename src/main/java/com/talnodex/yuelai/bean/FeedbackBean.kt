/*
 * Serializable feedback record; toString prints text, reply_text, addtime and reply but leaves out
 * id.
 */
package com.talnodex.yuelai.bean

import java.io.Serializable

class FeedbackBean : Serializable {

    var id: Long = 0
    var reply = 0

    var text = ""
    var reply_text = ""
    var addtime = ""

    override fun toString(): String {
        return "Feedback(text='$text', reply_text='$reply_text', addtime='$addtime', reply='$reply')"
    }
}
