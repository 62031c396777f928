/*
 * End-to-end account flows under Robolectric against the local backend. Each test opens the real
 * account activities, types into fields by id, taps buttons and reads toasts. It then checks the
 * user the app stored (CatchUtils, QUtils.user) and also what the server holds, read back through
 * api(). Shelf reloads are seen through handlers that setUp puts in QUtils.handlers. Input-check
 * toasts are read at once, while outcomes that need a server reply are awaited with
 * TestSupport.waitUntil until a toast, a finished activity or a server record shows up.
 */
package com.talnodex.yuelai.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.services.UploadingCacheService
import com.talnodex.yuelai.ui.activity.ForgetPwdActivity
import com.talnodex.yuelai.ui.activity.LoginActivity
import com.talnodex.yuelai.ui.activity.NewWebView
import com.talnodex.yuelai.ui.activity.RegisterActivity
import com.talnodex.yuelai.ui.activity.ResetPwdActivity
import com.talnodex.yuelai.ui.activity.UserInfoActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.net.URL
import java.net.URLEncoder

/** Issue 10: register, log in, cloud sync, forgotten and changed password, user info, agreement pages. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: StandInServer
    /**
     * Filled by the handlers from setUp with entries such as "shelf_book 1000". Tests compare it
     * with an exact list, so its order is the order in which messages arrive.
     */
    private val shelfMessages = mutableListOf<String>()

    @Before
    fun setUp() {
        server = TestSupport.backend()
        // Stand-ins for the shelf tabs, which reload on these messages.
        for (name in listOf("shelf_book", "shelf_cartoon")) {
            // Replaces any handler already under these keys, so the shelf reload messages sent by
            // the activities land in shelfMessages.
            QUtils.handlers[name] = object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    shelfMessages.add("$name ${msg.what}")
                }
            }
        }
    }

    /**
     * Builds an 11-digit number from nanoTime so each test registers a fresh account. For example,
     * 4521 is padded to 000004521, which gives 13000004521.
     */
    private fun newTel() = "13" + (System.nanoTime() % 1_000_000_000L).toString().padStart(9, '0')

    /** Calls the stand-in backend directly (setting up or checking what the server holds); returns "data". */
    private fun api(path: String, vararg q: Pair<String, Any>): JsonObject {
        // Values are URL-encoded as UTF-8 so Chinese names survive in the query; keys are used as
        // written.
        val query = q.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
        val reply = JsonParser.parseString(URL(server.backendUrl() + path + "?" + query).readText()).asJsonObject
        // Fails the test unless code is 1, with the whole reply as the failure message.
        assertEquals(reply.toString(), 1, reply["code"].asInt)
        return reply["data"].asJsonObject
    }

    /**
     * Lists the user's records at path. For each record it takes the first key ending in _name
     * other than chapter_name, so comic, book and video rows are all compared by that name field.
     */
    private fun serverNames(path: String) =
        api(path, "uid" to QUtils.user.uid, "token" to QUtils.user.token)["list"].asJsonArray
            .map { it.asJsonObject.entrySet().first { e -> e.key.endsWith("_name") && e.key != "chapter_name" }.value.asString }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready for
     * typing.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun Activity.type(id: Int, text: String) = requireViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = requireViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()
    /**
     * Only the latest toast is read, so each check must come after the action that shows its
     * message.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun submitRegister(tel: String, pass: String, confirm: String, email: String) =
        open(RegisterActivity::class.java).apply {
            type(R.id.register_et_phone, tel)
            type(R.id.register_et_pwd, pass)
            type(R.id.register_et_confirm, confirm)
            type(R.id.register_et_email, email)
            tap(R.id.register_tv_submit)
        }

    private fun submitLogin(tel: String, pass: String) = open(LoginActivity::class.java).apply {
        type(R.id.login_et_phone, tel)
        type(R.id.login_et_pwd, pass)
        tap(R.id.login_tv_submit)
    }

    /** An account made on the server, logged in through the login screen. */
    private fun loggedIn(tel: String = newTel(), pass: String = "pw1234"): LoginActivity {
        api("user/reg", "tel" to tel, "pass" to pass, "email" to "$tel@mail.test")
        // Waiting for isFinishing means the login reply came back and the screen closed itself.
        return submitLogin(tel, pass).also { a -> TestSupport.waitUntil { a.isFinishing } }
    }

    /** The content view of the window a PopupWindow put up last. */
    private fun popupView(): View {
        // Idling first lets the tap's posted work put up the popup. The last root view registered
        // with WindowManagerGlobal is then taken as that popup.
        shadowOf(Looper.getMainLooper()).idle()
        val wm = WindowManagerGlobal.getInstance()
        return wm.getRootView(wm.viewRootNames.last())
    }

    @Test
    fun registerThenLogIn_storesUserReloadsShelvesAndStartsSync() {
        val tel = newTel()
        val reg = submitRegister(tel, "pw1234", "pw1234", "$tel@mail.test")
        TestSupport.waitUntil { reg.isFinishing }
        assertEquals("成功", toast())

        val login = submitLogin(tel, "pw1234")
        TestSupport.waitUntil { login.isFinishing }
        shadowOf(Looper.getMainLooper()).idle()
        // Idled once more so that messages posted as login finished, such as the shelf reloads,
        // are handled before the checks.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        val stored = CatchUtils.getUser()
        assertEquals(tel, stored.tel)
        assertEquals("$tel@mail.test", stored.email)
        assertTrue(stored.token.isNotEmpty() && stored.isLogin && QUtils.user.uid == stored.uid)
        // Login must tell both shelf tabs to reload with message 1000, the book tab first.
        assertEquals(listOf("shelf_book 1000", "shelf_cartoon 1000"), shelfMessages)
        // Robolectric only records the started service. The sync test below builds
        // UploadingCacheService from this recorded intent.
        assertEquals(UploadingCacheService::class.java.name, shadowOf(login).nextStartedService.component!!.className)
    }

    @Test
    fun registerMistakes_stopWithTheirMessages() {
        val tel = newTel()
        // Each form breaks one rule: a short number, unequal passwords, or an empty email. The
        // screen must show the matching message and stay open.
        for ((form, message) in listOf(
            listOf("1380013", "pw", "pw", "a@b.c") to "手机号格式不对",
            listOf(tel, "pw1", "pw2", "a@b.c") to "两次输入的密码不同",
            listOf(tel, "pw", "pw", "") to "内容不能为空",
        )) {
            val a = submitRegister(form[0], form[1], form[2], form[3])
            assertEquals(message, toast())
            assertFalse(a.isFinishing)
        }
        // Registered through the backend first, so the app's own attempt reaches the server and
        // gets the duplicate-number answer.
        api("user/reg", "tel" to tel, "pass" to "pw", "email" to "a@b.c")
        val again = submitRegister(tel, "pw", "pw", "a@b.c")
        TestSupport.waitUntil { toast() == "该手机号已注册" }
        assertFalse(again.isFinishing)
    }

    @Test
    fun loginFailures_wrongPasswordShowsServerMessage_untickedAgreementStops() {
        val tel = newTel()
        api("user/reg", "tel" to tel, "pass" to "right", "email" to "a@b.c")
        val wrong = submitLogin(tel, "wrong")
        TestSupport.waitUntil { toast() == "手机号或密码错误" }
        assertFalse(wrong.isFinishing)
        assertEquals("", CatchUtils.getUser().token)

        val unticked = open(LoginActivity::class.java).apply {
            type(R.id.login_et_phone, tel)
            type(R.id.login_et_pwd, "right")
            // The agreement box starts ticked, so this tap unticks it. The tap on it below ticks
            // it again.
            tap(R.id.login_iv_circle)
            tap(R.id.login_tv_submit)
        }
        assertEquals("请阅读并勾选同意隐私政策", toast())
        unticked.tap(R.id.login_iv_circle)
        // With the box ticked again, an empty password is caught before any request is sent.
        unticked.type(R.id.login_et_pwd, "")
        unticked.tap(R.id.login_tv_submit)
        assertEquals("手机号/密码不能为空", toast())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(unticked.isFinishing)
        assertEquals("", CatchUtils.getUser().token)
    }

    @Test
    fun syncAfterLogin_uploadsLocalShelfAndHistory_downloadsServerOnes() {
        val tel = newTel()
        api("user/reg", "tel" to tel, "pass" to "pw", "email" to "a@b.c")
        // What the account holds from another phone.
        val other = api("user/login", "tel" to tel, "pass" to "pw")
        // The same uid and token are spread into each call below, as another phone logged into
        // this account would send them.
        val auth = arrayOf("uid" to other["uid"].asInt, "token" to other["token"].asString)
        // These rows exist only on the server until the sync brings them down.
        api("comic/add", *auth, "type" to "cases", "comic_name" to "云端漫画", "chapter_url" to "http://c/1", "chapter_xid" to 3)
        api("vod/add", *auth, "type" to "read", "comic_name" to "云端影视", "chapter_xid" to 2)
        // What this phone holds.
        SqlDataUtils.addShelf(BookBean().apply { name = "本地小说"; book_read_type = 1; web_id = 1; chapter_list_url = "http://n/1" })
        SqlDataUtils.addShelf(BookBean().apply { name = "本地影视"; book_read_type = 3; web_id = 2 })
        SqlDataUtils.addReadHistory(BookBean().apply { name = "本地漫画"; book_read_type = 2; web_id = 3; chapter_index = 5 })

        val login = submitLogin(tel, "pw")
        TestSupport.waitUntil { login.isFinishing }
        val service = shadowOf(login).nextStartedService
        // The recorded intent is run by hand: create, then startCommand with start id 1.
        val sync = Robolectric.buildService(UploadingCacheService::class.java, service).create().startCommand(0, 1)

        // Downloads: the server comic must land in shelf kind 2 with chapter_xid 3 as
        // chapter_index. The server video must land in read history kind 3 with index 2.
        TestSupport.waitUntil {
            SqlDataUtils.selectShelf("2")!!.any { it.name == "云端漫画" && it.chapter_list_url == "http://c/1" && it.chapter_index == 3 } &&
                SqlDataUtils.selectReadHistory("3").any { it.name == "云端影视" && it.chapter_index == 2 }
        }
        // Uploads: each local row must appear on the server under its kind and list, matched by
        // name.
        TestSupport.waitUntil {
            "本地小说" in serverNames("book/cases") && "本地影视" in serverNames("vod/cases") && "本地漫画" in serverNames("comic/read")
        }
        // Logging in again starts the same service once more: it syncs again.
        api("comic/add", "uid" to QUtils.user.uid, "token" to QUtils.user.token, "type" to "cases", "comic_name" to "云端漫画二", "chapter_url" to "http://c/2")
        // A second startCommand on the same service instance must sync again and bring down the
        // row added after the first sync.
        sync.startCommand(0, 2)
        TestSupport.waitUntil { SqlDataUtils.selectShelf("2")!!.any { it.name == "云端漫画二" } }
    }

    @Test
    fun forgottenPassword_codeResetsIt_thenNewOneLogsIn() {
        val tel = newTel()
        api("user/reg", "tel" to tel, "pass" to "old", "email" to "me@mail.test")
        val a = open(ForgetPwdActivity::class.java)
        a.tap(R.id.forgetPwd_tv_submit)
        // Submitting before any code was requested is refused at once.
        assertEquals("未获取邮箱验证码", toast())
        a.type(R.id.forgetPwd_et_phone, tel)
        a.type(R.id.forgetPwd_et_email, "other@mail.test")
        a.tap(R.id.forgetPwd_tv_getCode)
        TestSupport.waitUntil { toast() == "手机号与注册邮箱不匹配" }

        a.type(R.id.forgetPwd_et_email, "me@mail.test")
        a.tap(R.id.forgetPwd_tv_getCode)
        // Once the code request succeeds, the button shows a countdown whose text ends with the
        // seconds-left suffix.
        TestSupport.waitUntil { a.text(R.id.forgetPwd_tv_getCode).endsWith("秒后重新获取") }
        assertEquals("获取验证码成功", toast())
        // mailedCode gives the code the backend generated for this number, so the test can type it
        // in.
        a.type(R.id.forgetPwd_et_code, server.mailedCode(tel))
        a.type(R.id.forgetPwd_et_newPwd, "new")
        a.type(R.id.forgetPwd_et_confirmPwd, "mew")
        a.tap(R.id.forgetPwd_tv_submit)
        assertEquals("两次输入的密码不同", toast())
        a.type(R.id.forgetPwd_et_confirmPwd, "new")
        a.tap(R.id.forgetPwd_tv_submit)
        TestSupport.waitUntil { a.isFinishing }

        val login = submitLogin(tel, "new")
        TestSupport.waitUntil { login.isFinishing }
        assertEquals(tel, CatchUtils.getUser().tel)
    }

    @Test
    fun forgottenPassword_switchChangesModes_secondModeSetsTheNewEmail() {
        val tel = newTel()
        api("user/reg", "tel" to tel, "pass" to "old", "email" to "me@mail.test")
        val a = open(ForgetPwdActivity::class.java)
        // The top-right text swaps between two labels on each tap. While it reads 邮箱找回, the
        // get-code button is hidden and the email field asks for a new email.
        assertEquals("手机找回", a.text(R.id.top_right1_text))
        a.type(R.id.forgetPwd_et_phone, tel)
        a.type(R.id.forgetPwd_et_email, "me@mail.test")
        a.tap(R.id.forgetPwd_tv_getCode)
        // The code is requested while the get-code button is still shown, and the mode switches
        // below reuse that code.
        TestSupport.waitUntil { server.mailedCode(tel) != null }

        for (mode in listOf("邮箱找回", "手机找回", "邮箱找回")) {
            a.tap(R.id.top_right1_text)
            assertEquals(mode, a.text(R.id.top_right1_text))
            assertEquals(if (mode == "邮箱找回") View.GONE else View.VISIBLE, a.requireViewById<View>(R.id.forgetPwd_tv_getCode).visibility)
        }
        assertEquals("请输入新邮箱", a.requireViewById<EditText>(R.id.forgetPwd_et_email).hint)
        a.type(R.id.forgetPwd_et_email, "new@mail.test")
        a.type(R.id.forgetPwd_et_code, server.mailedCode(tel))
        a.type(R.id.forgetPwd_et_newPwd, "new")
        a.type(R.id.forgetPwd_et_confirmPwd, "new")
        a.tap(R.id.forgetPwd_tv_submit)
        TestSupport.waitUntil { a.isFinishing }

        val login = submitLogin(tel, "new")
        TestSupport.waitUntil { login.isFinishing }
        // In this mode, submitting stores the typed email as the account's email, which shows up
        // after logging in again.
        assertEquals("new@mail.test", CatchUtils.getUser().email)
    }

    @Test
    fun changePassword_storesNewToken_wrongOldOneShowsServerMessage() {
        val tel = newTel()
        loggedIn(tel, "old")
        val oldToken = CatchUtils.getUser().token
        val a = open(ResetPwdActivity::class.java)
        a.type(R.id.resetPwd_et_oldPwd, "old")
        a.type(R.id.resetPwd_et_newPwd, "new")
        a.type(R.id.resetPwd_et_confirmPwd, "other")
        a.tap(R.id.resetPwd_tv_submit)
        // The mismatch check runs before any request, so its toast appears at once.
        assertEquals("两次输入的密码不同，请检查", toast())
        a.type(R.id.resetPwd_et_oldPwd, "wrong")
        a.type(R.id.resetPwd_et_confirmPwd, "new")
        a.tap(R.id.resetPwd_tv_submit)
        TestSupport.waitUntil { toast() == "原密码错误" }
        assertFalse(a.isFinishing)

        a.type(R.id.resetPwd_et_oldPwd, "old")
        a.tap(R.id.resetPwd_tv_submit)
        TestSupport.waitUntil { a.isFinishing }
        assertEquals("修改成功", toast())
        val token = CatchUtils.getUser().token
        // A successful change issues a new token and the stored user keeps it. user/index
        // accepting that token shows the server holds it too.
        assertNotEquals(oldToken, token)
        assertEquals(tel, api("user/index", "uid" to CatchUtils.getUser().uid, "token" to token)["tel"].asString)
    }

    @Test
    fun userInfo_pickAvatarBindEmailOpenChangePasswordLogOut() {
        loggedIn()
        val id = QUtils.user.id
        // Clearing the email makes the screen offer to bind one, which the steps below use.
        QUtils.user.email = "" // an account that has not bound an email yet
        val a = open(UserInfoActivity::class.java)
        assertEquals(QUtils.user.tel, a.text(R.id.userInfo_tv_tel))

        a.tap(R.id.userInfo_view_icon)
        val icons = popupView().requireViewById<RecyclerView>(R.id.dialogIcon_rv)
        icons.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        // Picking an avatar stores its position for the user's id and sets RESULT_OK on the
        // screen.
        assertEquals(5, CatchUtils.getIconOfUser(id))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)

        a.type(R.id.userInfo_tv_email, "bound@mail.test")
        // Typing into the email field turns its state label into a confirm button. After the
        // server binds the email, the label changes and the field is disabled.
        assertEquals("确定", a.text(R.id.userInfo_tv_emailState))
        a.tap(R.id.userInfo_tv_emailState)
        TestSupport.waitUntil { a.text(R.id.userInfo_tv_emailState) == "已绑定" }
        assertFalse(a.requireViewById<EditText>(R.id.userInfo_tv_email).isEnabled)
        assertEquals("bound@mail.test", api("user/index", "uid" to QUtils.user.uid, "token" to QUtils.user.token)["email"].asString)

        a.tap(R.id.userInfo_view_resetPwd)
        assertEquals(ResetPwdActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        shelfMessages.clear()
        a.tap(R.id.userInfo_tv_logout)
        // titleTwo_tv_t2 is the confirming button of the logout dialog. Logout must clear the
        // token, mark the user logged out, tell both shelves to reload and close the screen.
        popupView().requireViewById<View>(R.id.titleTwo_tv_t2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isFinishing)
        assertEquals("", CatchUtils.getUser().token)
        assertFalse(QUtils.user.isLogin)
        assertEquals(listOf("shelf_book 1000", "shelf_cartoon 1000"), shelfMessages)
    }

    @Test
    fun agreementPages_showServedText_vipPageLoadsUrlAndPaysNothing() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.tv_privacy)
        // The intent the login screen started is handed to NewWebView, so the page gets the same
        // extras.
        val privacy = open(NewWebView::class.java, shadowOf(login).nextStartedActivity)
        val web = shadowOf(privacy.requireViewById<WebView>(R.id.newWeb_web))
        TestSupport.waitUntil { web.lastLoadDataWithBaseURL != null }
        // These pages load served text through loadDataWithBaseURL rather than a URL.
        assertTrue(web.lastLoadDataWithBaseURL.data.startsWith("隐私政策"))
        assertEquals("隐私条款", privacy.text(R.id.top_title))

        login.tap(R.id.tv_liability)
        val copyright = open(NewWebView::class.java, shadowOf(login).nextStartedActivity)
        val web2 = shadowOf(copyright.requireViewById<WebView>(R.id.newWeb_web))
        TestSupport.waitUntil { web2.lastLoadDataWithBaseURL != null }
        assertTrue(web2.lastLoadDataWithBaseURL.data.startsWith("版权声明"))

        // The VIP page is opened from an explicit bundle. It loads the url directly, and leaving
        // by the back button gives RESULT_CANCELED.
        val data = Bundle().apply {
            putString("url", server.backendUrl() + "pay.html"); putString("title", "开通VIP"); putString("type", "VIP")
        }
        val vip = open(NewWebView::class.java, Intent().putExtra("data", data))
        assertEquals(server.backendUrl() + "pay.html", shadowOf(vip.requireViewById<WebView>(R.id.newWeb_web)).lastLoadedUrl)
        vip.tap(R.id.top_back)
        assertTrue(vip.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(vip).resultCode)
    }
}
