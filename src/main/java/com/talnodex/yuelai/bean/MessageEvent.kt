package com.talnodex.yuelai.bean

/**
 * An EventBus event: code says what happened, msg may carry text.
 */
class MessageEvent(var code: Int, var msg: String)
