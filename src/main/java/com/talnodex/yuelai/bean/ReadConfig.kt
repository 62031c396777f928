/*
 * Two boolean settings: read_loading defaults to false and read_type to true.
 */
package com.talnodex.yuelai.bean

class ReadConfig {
    var read_loading = false
    var read_type = true
}
