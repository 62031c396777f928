/*
 * Tests that ServiceImpl requests and WebDataUtils rule-based scraping work against the backend
 * that TestSupport provides. Each callback-style request goes through call, which waits for the
 * callback and turns a failure message into an AssertionError; refused turns that failure back
 * into a returned message. Login state is shared through QUtils.user: logIn sets it, and the login
 * tests reset it to a fresh User afterwards. The scraping test runs its network work on a worker
 * thread while a main-looper Handler is registered under "http_search".
 */
package com.talnodex.yuelai.net

import android.os.Handler
import android.os.Looper
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.WebDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own ServiceImpl and WebDataUtils against the stand-in backend and sites. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    @Before
    fun setUp() {
        TestSupport.backend()
    }

    /**
     * Waits until either callback flips done and returns the success value. A fail with a null
     * message is not rethrown and comes back as null.
     */
    private fun <T> call(request: (ResponseCallBack<T>) -> Unit): T? {
        var result: T? = null
        var error: String? = null
        var done = false
        request(object : ResponseCallBack<T> {
            override fun success(resultBean: T?) { result = resultBean; done = true }
            override fun fail(msg: String?) { error = msg; done = true }
        })
        TestSupport.waitUntil { done }
        if (error != null) throw AssertionError(error)
        return result
    }

    /**
     * Gives the failure message, or null if the request succeeded, so the tests assert a non-null
     * result to show it was refused.
     */
    private fun refused(request: (ResponseCallBack<Any>) -> Unit): String? =
        try { call(request); null } catch (e: AssertionError) { e.message }

    /**
     * Registering goes through call and throws if the request fails, so each test uses its own
     * phone number.
     */
    private fun logIn(tel: String): User {
        call<User> { ServiceImpl().userRegister(mapOf("tel" to tel, "pass" to "pw1234", "email" to "$tel@mail.test"), it) }
        val user = call<User> { ServiceImpl().login(mapOf("tel" to tel, "pass" to "pw1234"), it) }!!
        // Later ServiceImpl calls such as userInfo and getBookCases run as this user.
        QUtils.user = user
        return user
    }

    @Test
    fun registerLoginAndUserInfo() {
        val user = logIn("13900000001")
        assertTrue(user.token.isNotEmpty())
        assertEquals("13900000001", call<User> { ServiceImpl().userInfo(HashMap(), it) }!!.tel)
        // The same number is refused even with a different password and email.
        assertTrue(refused { ServiceImpl().userRegister(mapOf("tel" to "13900000001", "pass" to "x", "email" to "e@x"), it as ResponseCallBack<User>) } != null)
        assertTrue(refused { ServiceImpl().login(mapOf("tel" to "13900000001", "pass" to "wrong"), it as ResponseCallBack<User>) } != null)
        // Logs out so later tests do not inherit this user.
        QUtils.user = User()
    }

    @Test
    fun bookAddCasesAndDelete() {
        logIn("13900000002")
        call<BookBean> { ServiceImpl().getBookAdd(mapOf("type" to "cases", "book_name" to "星河旧梦", "web_id" to 11), it) }
        call<BookBean> { ServiceImpl().getBookAdd(mapOf("type" to "cases", "book_name" to "青石巷的猫", "web_id" to 11), it) }
        // Re-fetches page 0 on every use, so each total reflects the latest add or delete.
        fun cases() = call<BaseBean<BookBean>> { ServiceImpl().getBookCases(mapOf("type" to "cases", "page" to 0), it) }!!
        assertEquals(2, cases().total)
        // Names to delete are passed as a JSON array string.
        call<BookBean> { ServiceImpl().getBookDel(mapOf("type" to "cases", "name" to "[\"星河旧梦\"]"), it) }
        assertEquals(1, cases().total)
        QUtils.user = User()
        // With an empty User, listing the shelf is refused.
        assertTrue(refused { ServiceImpl().getBookCases(mapOf("type" to "cases"), it as ResponseCallBack<BaseBean<BookBean>>) } != null)
    }

    @Test
    fun servedRuleFindsATitleReadsItsDetailsAndATwoPageChapter() {
        val rule = call<BaseBean<WebsiteRuleBean>> { ServiceImpl().getWebRule(HashMap(), it) }!!.list!![0]
        // Stays registered only while the worker runs and is removed once it has been joined.
        QUtils.handlers["http_search"] = Handler(Looper.getMainLooper())
        var found: List<BookBean> = emptyList()
        var none: List<BookBean> = listOf(BookBean())
        val book = BookBean()
        var pages = listOf<String>()
        var nextText = ""
        val worker = Thread {
            found = WebDataUtils.getManyWebDataByRule(rule, "星河")
            none = WebDataUtils.getManyWebDataByRule(rule, "不存在的书")
            WebDataUtils.getWebDataByRule(rule, "星河旧梦", book)
            val dir = WebDataUtils.setHttpHeader(book.chapter_list_url, rule.header!!)
            // Takes the second chapter entry. jsoup's abs:href resolves the link against the
            // directory page's URL.
            val second = dir.select(rule.chapter_list_rule)[1].select(rule.chapter_url_rule).attr("abs:href")
            val page1 = WebDataUtils.setHttpHeader(second, rule.header!!)
            nextText = page1.select(rule.content_next_rule).text()
            val next = page1.select(rule.content_next_rule).attr("abs:href")
            pages = listOf(WebDataUtils.getContentByRule(page1, rule.content_rule),
                    WebDataUtils.getContentByRule(WebDataUtils.setHttpHeader(next, rule.header!!), rule.content_rule))
        }
        worker.start()
        // If the join times out, none still holds one book, so the emptiness check fails instead
        // of passing vacuously.
        worker.join(30000)
        QUtils.handlers.remove("http_search")
        assertEquals(listOf("星河旧梦"), found.map { it.name })
        assertTrue(none.isEmpty())
        assertTrue(book.author.isNotEmpty() && book.describe.isNotEmpty())
        assertEquals("下一页", nextText)
        // Both halves of the two-page chapter must have real text and must differ.
        assertTrue(pages.all { it.length > 20 } && pages[0] != pages[1])
    }
}
