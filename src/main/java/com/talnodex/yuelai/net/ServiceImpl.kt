/*
 * Connects the ServiceInf calls to the endpoints declared on ServiceApi. Each method asks RClient
 * for a ServiceApi proxy, passes it the caller's parameter map, and turns the reply into exactly
 * one ResponseCallBack call. Requests run on the RxJava IO scheduler and results are observed on
 * the Android main thread, so success and fail always fire on the UI thread. Both the normal reply
 * and any thrown error go through deal. deal picks success or fail from the result code, alerts
 * the handler registered as "main" when the code is -1, and then closes RClient. The class keeps
 * no state of its own; every request shares RClient and the QUtils.handlers registry.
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
import com.talnodex.yuelai.utils.QUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The Disposable returned by each subscribe call is not kept, so a caller learns the outcome of a
 * request only through its callback.
 */
class ServiceImpl : ServiceInf {

    /**
     * Passes map to ServiceApi.init exactly as given, with no RequestBean wrapping.
     * getAnalysisData is the only other method that sends the raw map.
     */
    override fun init(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<InitBean>
    ) {
        // The !! turns a null service from RClient into a NullPointerException on the caller's
        // thread before any request starts, so neither callback fires in that case.
        RClient.getService(ServiceApi::class.java)!!
            .init(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                // A thrown error becomes a ResultBean holding -100 and the error text. For
                // example, a throwable with message "timeout" gives ResultBean(-100, "timeout").
                // Because -100 is neither 1 nor -1, deal calls fail("timeout") and sends nothing
                // to the main handler.
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //协议信息
    override fun appInit(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<AgreementBean>
    ) {
        // What goes to the server is the map RequestBean exposes after being built from the
        // caller's map, not the caller's map itself. init and getAnalysisData skip this step.
        RClient.getService(ServiceApi::class.java)!!
            .appInit(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                // The callback receives the throwable's message, or its toString() when the
                // message is null.
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * success receives resultBean.data as a single BookBean, not as the BaseBean wrapper that
     * getBookCases delivers.
     */
    override fun getBookAdd(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BookBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getBookAdd(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取书架数据
    override fun getBookCases(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<BookBean>>
    ) {
        // Here deal's T is BaseBean<BookBean>, so the callback gets the whole wrapper from
        // resultBean.data and has to unpack the items itself.
        RClient.getService(ServiceApi::class.java)!!
            .getBookCases(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * Uses the same BookBean type as getBookAdd. The two share the getService proxy and differ
     * only in which ServiceApi method is called.
     */
    override fun getBookDel(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BookBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getBookDel(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取字体数据
    override fun getBookFonts(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<FontsBean>>
    ) {
        // A reply with code 1 is passed straight to success. deal does not look at data before
        // handing it on, so whatever BaseBean<FontsBean> the reply carries reaches the callback
        // unchanged.
        RClient.getService(ServiceApi::class.java)!!
            .getBookFonts(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取阅读页面数据
    override fun getBookRead(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<BookBean>>
    ) {
        // Uses the BaseBean<BookBean> shape, as do getBookCases, getBookReco, getComicCases,
        // getComicRead, getComicReco and getVideoReco, so one callback type can serve any of them.
        RClient.getService(ServiceApi::class.java)!!
            .getBookRead(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * A reply code of -1 here, as in every method, makes deal send message 1004 to the handler
     * registered under "main" before calling fail. A recommendation request failing that way
     * therefore also reaches that handler.
     */
    override fun getBookReco(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<BookBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getBookReco(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * The book, comic and video website lists all come back as BaseBean<WebSiteBean>; only the
     * ServiceApi method called differs.
     */
    override fun getBookWeb(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<WebSiteBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getBookWeb(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * deal infers T from this callback, so what ServiceApi.getComicAdd emits must be a ResultBean
     * whose data type fits ComicBean for the call to compile.
     */
    override fun getComicAdd(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<ComicBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getComicAdd(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * Comic shelf items use BookBean, the same type as the book shelf, even though adding and
     * deleting a comic use ComicBean.
     */
    override fun getComicCases(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<BookBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getComicCases(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * Nothing here checks the map's contents. An empty map still produces a request, built from
     * whatever RequestBean makes of it.
     */
    override fun getComicDel(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<ComicBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getComicDel(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取阅读页面数据
    override fun getComicRead(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<BookBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getComicRead(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                // fail receives the library's exception text unchanged, so whatever the caller
                // shows on a network error is that raw message.
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取动漫推荐页面数据
    override fun getComicReco(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<BookBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getComicReco(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取规则
    override fun getComicRule(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<WebsiteRuleBean>>
    ) {
        // The comic, video and general site rule lists (getWebRule) all share
        // BaseBean<WebsiteRuleBean>; each one calls its own ServiceApi method on the getService
        // proxy.
        RClient.getService(ServiceApi::class.java)!!
            .getComicRule(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取动漫网站
    override fun getComicWeb(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<WebSiteBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getComicWeb(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取模块开关配置
    override fun getInitOpen(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<ModuleSwitchBean>
    ) {
        // success receives one ModuleSwitchBean directly rather than a BaseBean list.
        RClient.getService(ServiceApi::class.java)!!
            .getInitOpen(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * Returns AnalysisBean, the same type as getAnalysisData, but it uses getService and wraps the
     * map in RequestBean, so the two calls are not interchangeable.
     */
    override fun getInitUrl(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<AnalysisBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getInitUrl(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * Follows the same path as the other getService calls; the reply data arrives as a single
     * InviteFriendBean.
     */
    override fun getUserShare(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<InviteFriendBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getUserShare(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * getVideoAdd and getVideoDel answer with a single VideoBean, while getVideoCases and
     * getVideoRead wrap it in BaseBean.
     */
    override fun getVideoAdd(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<VideoBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getVideoAdd(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取视频页面数据
    override fun getVideoCases(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<VideoBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getVideoCases(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun getVideoDel(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<VideoBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getVideoDel(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * This is the only method whose callback is typed BaseBean<EpisodeBean>.
     */
    override fun getVideoList(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<EpisodeBean>>
    ) {
        // getVideoList goes through getParseService but still wraps the map in RequestBean, unlike
        // getAnalysisData.
        RClient.getParseService(ServiceApi::class.java)!!
            .getVideoList(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                // Errors from the parse-service proxy are mapped the same way as errors from
                // getService, so fail's message alone does not show which proxy the request went
                // through.
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun getVideoRead(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<VideoBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getVideoRead(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * Video recommendations come back as BookBean items, not VideoBean, matching the book and
     * comic recommendation calls.
     */
    override fun getVideoReco(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<BookBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getVideoReco(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun getVideoRule(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<WebsiteRuleBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getVideoRule(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun getVideoWeb(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<WebSiteBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getVideoWeb(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //获取规则
    override fun getWebRule(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<WebsiteRuleBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .getWebRule(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //登录
    override fun login(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<User>
    ) {
        // On success the callback gets a User. Nothing from it is stored by this class, so any
        // login state has to be kept by the caller.
        RClient.getService(ServiceApi::class.java)!!
            .login(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }


    /**
     * addFeedback and feedbackShow both answer with a single FeedbackBean, while selectFeedback
     * returns BaseBean<FeedbackBean>.
     */
    override fun addFeedback(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<FeedbackBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .addFeedback(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun feedbackShow(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<FeedbackBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .feedbackShow(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun getAnalysisData(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<AnalysisBean>
    ) {
        // getAnalysisData differs from the others in two ways: it goes through getParseService and it
        // sends the raw map without RequestBean. Keep both if this call is moved or copied.
        RClient.getParseService(ServiceApi::class.java)!!
            .getAnalysisData(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                // A failure on the parse service still ends in deal, so RClient.close() runs here
                // just as it does for the getService calls.
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun selectFeedback(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<BaseBean<FeedbackBean>>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .selectFeedback(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //  更新邮箱
    override fun updateEmail(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<User>
    ) {
        // login, updateEmail, userInfo, userPass and userRegister all return User, so one User
        // callback can handle any of them.
        RClient.getService(ServiceApi::class.java)!!
            .updateEmail(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun userInfo(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<User>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .userInfo(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun userPass(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<User>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .userPass(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * This is the only method typed EmailKeyDataBean.
     */
    override fun userPassCode(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<EmailKeyDataBean>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .userPassCode(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    /**
     * The callback is typed Any, so success receives resultBean.data with no specific type; a
     * caller has to cast it or ignore it.
     */
    override fun userPassEdit(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<Any>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .userPassEdit(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    override fun userRegister(
        map: Map<String, Any>,
        responseCallBack: ResponseCallBack<User>
    ) {
        RClient.getService(ServiceApi::class.java)!!
            .userRegister(RequestBean(map).map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ deal(it, responseCallBack) }) {
                // Same error mapping as every other method: a failed registration request reaches
                // fail with the throwable's text and never triggers the main handler.
                deal(ResultBean(-100, it.message ?: it.toString()), responseCallBack)
            }
    }

    //处理返回结果：code 为 1 时回调成功，-1 时通知主页面，其余回调失败；最后关闭连接
    private fun <T> deal(
        resultBean: ResultBean<T>?,
        responseCallBack: ResponseCallBack<T>
    ) {
        // A null resultBean goes straight to fail with a fixed message asking the user to check
        // the network, and sends no handler message.
        if (resultBean != null) {
            // Only code 1 counts as success; any other code, including 0 and -100, goes to fail.
            // For example, code 2 with msg "x" gives fail("x").
            if (resultBean.code == 1) {
                responseCallBack.success(resultBean.data)
            } else {
                // Code -1 first alerts the main handler and then still falls through to fail
                // below, so the caller also sees the failure.
                if (resultBean.code == -1) {
                    // The map is looked up twice, once for this check and again for the !! call.
                    // If no handler is registered under "main", the message is skipped and fail
                    // still runs.
                    if (QUtils.handlers["main"] != null) {
                        QUtils.handlers["main"]!!.sendEmptyMessage(1004)
                    }
                }
                // The server's msg is passed through unchanged; for a thrown error it is the
                // throwable's message set in the error lambda, or the throwable itself when it
                // has none.
                responseCallBack.fail(resultBean.msg)
            }
        } else {
            responseCallBack.fail("请检查网络")
        }
        // Runs after every callback, success or fail, on the main thread. If success or fail
        // throws, this line is not reached.
        RClient.close()
    }

}
