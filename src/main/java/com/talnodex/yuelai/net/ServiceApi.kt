/*
 * Declares backend endpoints as Retrofit methods: each is a GET whose query string comes entirely
 * from the map passed in, and each returns an RxJava3 Observable of a ResultBean wrapping the
 * payload, which sends nothing until subscribed. Paths are relative, so they resolve against the
 * base URL of whichever Retrofit instance creates this interface. List calls wrap items in
 * BaseBean, while add, delete and other single-record calls return the bean directly. The book,
 * vod and comic sections repeat the same web, source, reco, cases, read, add and del paths.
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
import com.talnodex.yuelai.bean.ResultBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.bean.VideoBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.bean.WebsiteRuleBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.QueryMap

interface ServiceApi {

    /******************************************************全局  */

    @GET("init/index")
    fun init(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<InitBean>>

    /**
     * Returns a page of EpisodeBean items inside BaseBean; each map entry becomes one query
     * parameter, e.g. mapOf("a" to 1) gives lists?a=1.
     */
    @GET("lists")
    fun getVideoList(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<EpisodeBean>>>

    @GET("user/index")
    fun userInfo(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<User>>

    @GET("user/reg")
    fun userRegister(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<User>>

    @GET("user/login")
    fun login(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<User>>

    /**
     * The only user call parsed as EmailKeyDataBean; the user/pass call after it returns a User
     * again.
     */
    @GET("user/pass_code")
    fun userPassCode(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<EmailKeyDataBean>>

    @GET("user/pass")
    fun userPass(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<User>>

    /**
     * Typed ResultBean<Any>, so Gson leaves the payload as generic maps, lists or primitives.
     */
    @GET("user/pass_edit")
    fun userPassEdit(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<Any>>

    @GET("user/email")
    fun updateEmail(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<User>>

    @GET("user/share")
    fun getUserShare(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<InviteFriendBean>>


    /**
     * Returns a list in BaseBean, while feedback/show and feedback/add return one FeedbackBean.
     */
    @GET("feedback/index")
    fun selectFeedback(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<FeedbackBean>>>

    @GET("feedback/show")
    fun feedbackShow(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<FeedbackBean>>

    @GET("feedback/add")
    fun addFeedback(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<FeedbackBean>>


    @GET("init/open")
    fun getInitOpen(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<ModuleSwitchBean>>

    /**
     * "." resolves to the base URL itself, so the request is just the base URL plus the query map;
     * when created through RClient.getParseService that is request_url followed by '/'.
     */
    @GET(".")
    fun getAnalysisData(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<AnalysisBean>>

    @GET("init/txt")
    fun appInit(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<AgreementBean>>

    /**
     * Same AnalysisBean payload type as the "." call.
     */
    @GET("init/jiexi")
    fun getInitUrl(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<AnalysisBean>>

    /******************************************************小说  */

    @GET("book/web")
    fun getBookWeb(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<WebSiteBean>>>

    /**
     * Each section's source call returns its WebsiteRuleBean list in BaseBean.
     */
    @GET("book/source")
    fun getWebRule(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<WebsiteRuleBean>>>

    @GET("book/reco")
    fun getBookReco(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<BookBean>>>

    @GET("book/cases")
    fun getBookCases(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<BookBean>>>

    @GET("book/read")
    fun getBookRead(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<BookBean>>>

    @GET("book/add")
    fun getBookAdd(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BookBean>>

    @GET("book/del")
    fun getBookDel(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BookBean>>

    /**
     * Only the book section has a fonts endpoint.
     */
    @GET("book/fonts")
    fun getBookFonts(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<FontsBean>>>

    /*******************************************************影视*/

    @GET("vod/web")
    fun getVideoWeb(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<WebSiteBean>>>

    @GET("vod/source")
    fun getVideoRule(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<WebsiteRuleBean>>>

    /**
     * Typed with BookBean like the book and comic reco calls, while the other vod lists use
     * VideoBean.
     */
    @GET("vod/reco")
    fun getVideoReco(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<BookBean>>>

    @GET("vod/cases")
    fun getVideoCases(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<VideoBean>>>

    @GET("vod/read")
    fun getVideoRead(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<VideoBean>>>

    @GET("vod/add")
    fun getVideoAdd(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<VideoBean>>

    @GET("vod/del")
    fun getVideoDel(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<VideoBean>>

    /*******************************************************漫画*/

    @GET("comic/web")
    fun getComicWeb(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<WebSiteBean>>>

    @GET("comic/source")
    fun getComicRule(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<WebsiteRuleBean>>>

    @GET("comic/reco")
    fun getComicReco(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<BookBean>>>

    @GET("comic/cases")
    fun getComicCases(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<BookBean>>>

    @GET("comic/read")
    fun getComicRead(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<BaseBean<BookBean>>>

    /**
     * Returns ComicBean, the same type UploadDataCallback in comic.ui receives.
     */
    @GET("comic/add")
    fun getComicAdd(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<ComicBean>>

    @GET("comic/del")
    fun getComicDel(@QueryMap args: Map<String, @JvmSuppressWildcards Any>): Observable<ResultBean<ComicBean>>

}
