/*
 * Serializable generic result holding a code, a message and optional data.
 */
package com.talnodex.yuelai.bean

import java.io.Serializable

data class ResultBean<T>(var code: Int, var msg: String = "") : Serializable {
    var data: T? = null
    var arg1 = 0
    var arg2 = 1

    /**
     * Equality checks only code and msg, so results that differ only in data, arg1 or arg2 compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is ResultBean<*> && this.code == other.code && this.msg == other.msg) {
            return true
        }
        return false
    }

    /**
     * Built from the same two fields as equals, so equal results get equal hashes.
     */
    override fun hashCode(): Int {
        return this.code * 31 + this.msg.hashCode()
    }

    override fun toString(): String {
        return "ResultBean(code=" + this.code + ", msg='" + this.msg + "', data=" + this.data + ")"
    }
}
