/*
 * Four integer fields plus request_url; toString prints the integers but leaves out request_url.
 */
package com.talnodex.yuelai.bean

class ModuleSwitchBean {
    var book = 0
    var comic = 0
    var vod = 0
    var request_url = ""
    var music = 0

    override fun toString(): String {
        return "ModuleSwitchBean(book=$book, comic=$comic, vod=$vod, music=$music)"
    }
}
