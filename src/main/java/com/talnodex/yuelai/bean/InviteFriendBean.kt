/*
 * Holder of a count, a text and an adtime string; toString prints all three.
 */
package com.talnodex.yuelai.bean

class InviteFriendBean {
    var nums = 0
    var text = ""
    var adtime = ""

    override fun toString(): String {
        return "InviteFriendBean(text='$text', nums=$nums, adtime='$adtime')"
    }
}
