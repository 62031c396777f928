/*
 * Three Int values named like their snake_case keys; app_ad_time defaults to 60000, the others to
 * 0.
 */
package com.talnodex.yuelai.bean

class AppParamsBean {
    var app_ad_time: Int = 60000
    var app_back_time: Int = 0
    var moduleSite: Int = 0
}
