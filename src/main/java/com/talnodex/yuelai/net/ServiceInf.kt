/*
 * Declares the client-side contract for the app's server requests. It covers an initial data load
 * and shelf, recently-read, recommendation, source-site and source-rule queries for books, comics
 * and videos. It also covers adding and removing items of each kind, plus account, sharing,
 * module-switch, feedback, password, email, survey and agreement requests. Each method takes its
 * request fields as a String-keyed map and a ResponseCallBack typed with the bean it produces, so
 * results come back through that callback instead of a return value. Queries that yield several
 * records use BaseBean wrapping the item bean, while single-record operations use the bean itself.
 */
package com.talnodex.yuelai.net

import com.talnodex.yuelai.bean.AgreementBean
import com.talnodex.yuelai.bean.AnalysisBean
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.ComicBean
import com.talnodex.yuelai.bean.EmailKeyDataBean
import com.talnodex.yuelai.bean.EpisodeBean
import com.talnodex.yuelai.bean.FeedbackBean
import com.talnodex.yuelai.bean.FontsBean
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.InviteFriendBean
import com.talnodex.yuelai.bean.ModuleSwitchBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.bean.VideoBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.bean.WebsiteRuleBean

/**
 * Implementations decide how each map is sent and when its callback fires; this interface fixes
 * only the request shape and each result type. A callback handler must match the generic type of
 * the method it is passed to, for example BaseBean<EpisodeBean> for getVideoList but VideoBean for
 * getVideoAdd. userRegister, login, userInfo, userPass and updateEmail all deliver User, so one
 * User handler can serve any of those five. getAnalysisData and getInitUrl both deliver
 * AnalysisBean. userPassEdit is typed ResponseCallBack<Any>, so its callback gets no specific bean
 * type.
 */
interface ServiceInf {
    //初始化数据
    fun init(params: Map<String, Any>, callBack: ResponseCallBack<InitBean>)
    //获取书籍单个推荐书籍
    fun getBookReco(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<BookBean>>)
    //获取书籍最近阅读书籍
    fun getBookRead(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<BookBean>>)
    //获取书籍书架书籍
    fun getBookCases(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<BookBean>>)
    //获取书籍仓库书籍
    fun getBookWeb(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<WebSiteBean>>)
    //获取书籍仓库规则
    fun getWebRule(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<WebsiteRuleBean>>)
    //获取书籍字体
    fun getBookFonts(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<FontsBean>>)
    //获取漫画单个推荐漫画
    fun getComicReco(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<BookBean>>)
    //获取漫画最近阅读漫画
    fun getComicRead(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<BookBean>>)
    //获取漫画漫画漫画集
    fun getComicCases(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<BookBean>>)
    //获取漫画仓库书籍
    fun getComicWeb(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<WebSiteBean>>)
    //获取漫画仓库规则
    fun getComicRule(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<WebsiteRuleBean>>)
    //获取视频单个推荐视频
    fun getVideoReco(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<BookBean>>)
    //获取视频最近阅读视频
    fun getVideoRead(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<VideoBean>>)
    //获取视频书架视频
    fun getVideoCases(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<VideoBean>>)
    //获取视频的剧集
    fun getVideoList(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<EpisodeBean>>)
    //获取视频仓库书籍
    fun getVideoWeb(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<WebSiteBean>>)
    //获取视频仓库规则
    fun getVideoRule(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<WebsiteRuleBean>>)
    //增加书籍书籍
    fun getBookAdd(params: Map<String, Any>, callBack: ResponseCallBack<BookBean>)
    //增加漫画书籍
    fun getComicAdd(params: Map<String, Any>, callBack: ResponseCallBack<ComicBean>)
    //增加视频书籍
    fun getVideoAdd(params: Map<String, Any>, callBack: ResponseCallBack<VideoBean>)
    //删除书籍书籍
    fun getBookDel(params: Map<String, Any>, callBack: ResponseCallBack<BookBean>)
    //删除漫画书籍
    fun getComicDel(params: Map<String, Any>, callBack: ResponseCallBack<ComicBean>)
    //删除视频书籍
    fun getVideoDel(params: Map<String, Any>, callBack: ResponseCallBack<VideoBean>)
    //注册登录，注册
    fun userRegister(params: Map<String, Any>, callBack: ResponseCallBack<User>)
    //注册登录，登录
    fun login(params: Map<String, Any>, callBack: ResponseCallBack<User>)
    //设置，编辑信息
    fun userInfo(params: Map<String, Any>, callBack: ResponseCallBack<User>)
    //设置，分享
    fun getUserShare(params: Map<String, Any>, callBack: ResponseCallBack<InviteFriendBean>)
    //模块开关
    fun getInitOpen(params: Map<String, Any>, callBack: ResponseCallBack<ModuleSwitchBean>)
    //设置，反馈
    fun addFeedback(params: Map<String, Any>, callBack: ResponseCallBack<FeedbackBean>)
    //设置，反馈
    fun selectFeedback(params: Map<String, Any>, callBack: ResponseCallBack<BaseBean<FeedbackBean>>)
    //设置，反馈
    fun feedbackShow(params: Map<String, Any>, callBack: ResponseCallBack<FeedbackBean>)
    //修改密码获取验证码
    fun userPassCode(params: Map<String, Any>, callBack: ResponseCallBack<EmailKeyDataBean>)
    //修改密码
    fun userPass(params: Map<String, Any>, callBack: ResponseCallBack<User>)
    //修改密码
    fun userPassEdit(params: Map<String, Any>, callBack: ResponseCallBack<Any>)
    //修改邮箱
    fun updateEmail(params: Map<String, Any>, callBack: ResponseCallBack<User>)
    //更新问卷调查数据
    fun getAnalysisData(params: Map<String, Any>, callBack: ResponseCallBack<AnalysisBean>)
    //查询问卷调查数据
    fun getInitUrl(params: Map<String, Any>, callBack: ResponseCallBack<AnalysisBean>)
    //协议去请求
    fun appInit(params: Map<String, Any>, callBack: ResponseCallBack<AgreementBean>)
}
