/*
 * Holds one site's scraping rules: request settings plus the selector strings used to read search
 * results, book details, the chapter list and chapter text. Every field is mutable with an empty,
 * zero or null default, so an instance can be filled field by field. The class is Serializable so
 * it can be written to object streams or Android bundles.
 */
package com.talnodex.yuelai.bean

import java.io.Serializable

class WebsiteRuleBean : Serializable {

    var id: Int = 0 //编号

    var name: String = "" //站点名称
    var url: String = "" //站点域名
    var h5Url: String = ""
    var star: Int = 0//评分
    var charset: String = "" //书源编码
    var chapter_list_xid: Int = 0 //目录选中列表
    var init: Int = 0 //初始化的网站1,默认0

    var search_uri: String = "" //搜索的url
    var search_parameter: String = "" //搜索的html参数
    var search_type: String = "" //编码格式，指定如gbk

    /**
     * Stays null unless headers are set; the comic image adapter only loads a page image when this
     * map is non-null, and passes it along as the request headers.
     */
    var header: Map<String, String>? = null
    var list_rules: String = ""//章节列表节点
    var pic_rule: String = "" //图片，列表
    var pic_type: String = "" //网络请求方式
    var update_time_rule: String = "" //更新时间
    var author_rule: String = "" //作者节点
    var title_rule: String = "" //标题节点
    var title_url_rule: String = "" //标题url节点
    var title_type_rule: String = ""
    var state_rule: String = "" //小说状态节点

    //文章详情部分
    var new_chapter_url: String = "" //如果有最新章节，则使用检查更新时会访问该url
    var new_chapter_rule: String = "" // 最新章节的规则

    var chapter_list_rule: String = "" //目录列表节点
    var chapter_title_rule: String = "" //chapter标题节点

    var chapter_url_rule: String = "" //chapter url节点
    var content_url_rule: String = "" //chapter内容页的url规律配置

    var intro_rule: String = ""

    //章节内容部分
    var content_rule: String = "" //章节内容节点
    var content_period_rule: String = ""//内容的分页节点
    var content_next_rule = "" //分页网页
    var content_replace_rule = mutableListOf<String>() //html标签

    /**
     * Lists most rule fields for logging but leaves out h5Url, chapter_list_xid, header, pic_type,
     * intro_rule, content_next_rule and content_replace_rule.
     */
    override fun toString(): String {
        return "WebsiteRuleBean(id=$id, name='$name', url='$url', star=$star, charset='$charset', init=$init, search_uri='$search_uri', search_parameter='$search_parameter', search_type='$search_type', list_rules='$list_rules', pic_rule='$pic_rule', update_time_rule='$update_time_rule', author_rule='$author_rule', title_rule='$title_rule', title_url_rule='$title_url_rule', title_type_rule='$title_type_rule', new_chapter_url='$new_chapter_url', new_chapter_rule='$new_chapter_rule', chapter_list_rule='$chapter_list_rule', chapter_title_rule='$chapter_title_rule', chapter_url_rule='$chapter_url_rule', content_url_rule='$content_url_rule', content_rule='$content_rule', content_period_rule='$content_period_rule')"
    }
}
