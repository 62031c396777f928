package com.talnodex.yuelai.bean

/**
 * One tag of the search history (FlowTagLiveList).
 */
class FlowTag(var id: Int, var title: String)
