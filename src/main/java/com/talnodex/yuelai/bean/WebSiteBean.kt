/*
 * Describes one content site as Gson reads it: its search and listing URLs, request headers,
 * category entries and the rule strings for titles, chapters and content. Both this class and its
 * nested Classify implement Serializable, so instances can be passed as serialized objects.
 */
package com.talnodex.yuelai.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WebSiteBean : Serializable {
    /**
     * Lists most fields on one line; type_arr prints through Classify's default toString, which
     * shows neither name nor url.
     */
    override fun toString(): String {
        return "WebSiteBean(id=$id, webId=$webId, web_url='$web_url', web_add_url='$web_add_url', web_name='$web_name', web_state=$web_state, type_arr=$type_arr, header=$header, female_url='$female_url', hide='$hide', href='$href', title_rule='$title_rule', web_score=$web_score, web_source='$web_source', newest_chapter='$newest_chapter', " +
                "chapter_url='$chapter_url', chapter_list_rule='$chapter_list_rule', chapter_rule='$chapter_rule', content_rule='$content_rule', " +
                "content_period_rule='$content_period_rule')"
    }

    var id: Long = 0
    @SerializedName("webId")
    var webId: Int = 0;
    @SerializedName("url")
    var web_url: String = "";//搜索地址
    var web_add_url = "";//最新入库
    @SerializedName("name")
    var web_name: String = "";
    var web_state: Int = 0;
    /**
     * Elements are nullable, so code reading this list must handle null entries.
     */
    var type_arr: MutableList<Classify?> = mutableListOf()
    @SerializedName("header")
    var header: Map<String, String>? = null
    @SerializedName("female_url")
    var female_url: String = ""
    @SerializedName("hide")
    var hide: String = ""
    @SerializedName("href")
    var href: String = ""
    @SerializedName("title_rule")
    var title_rule: String = ""//标题规则
    var web_score: Int = 0;
    var web_source: String = "";
    var newest_chapter = "" //最新章节
    var chapter_url = "" //章节点击跳转链接规则
    var chapter_list_rule = "" //章节列表规则
    var chapter_rule = "" //小说整本链接获取规则
    var content_rule = "" //章节标题规则
    var content_period_rule = "" //文章内容规则
    var content_next_rule = ""//下一章规则

    /**
     * One category of the site, pairing a display name with its URL.
     */
    class Classify : Serializable {
        var name: String = ""
        var url: String = ""
    }
}
