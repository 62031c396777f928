/*
 * Outcome callback: a nullable parsed result, or a nullable failure message.
 */
package com.talnodex.yuelai.net

interface ResponseCallBack<T> {
    fun success(resultBean: T?)
    fun fail(msg: String?)
}
