/*
 * Robolectric tests for MainActivity's Mine tab and the screens behind it: user info, feedback
 * edit and result, invite, the H5 balance page, the update dialog, about, and cache cleanup.
 * Requests go through RClient.getImpl and block in request, which fails the test when the server
 * refuses. login registers a fresh number and installs the session in both QUtils.user and
 * CatchUtils. tap clears QUtils's private lastClickTime by reflection so the fast-click guard
 * never drops a click, and opened first empties the queue of started screens. Update tests set an
 * offered version on the server and clear it again in a finally block.
 */
package com.talnodex.yuelai.mine

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kyleduo.switchbutton.SwitchButton
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.activity.AboutActivity
import com.talnodex.yuelai.ui.activity.FeedbackEditActivity
import com.talnodex.yuelai.ui.activity.FeedbackResult
import com.talnodex.yuelai.ui.activity.H5WebView
import com.talnodex.yuelai.ui.activity.InviteFriendsActivity
import com.talnodex.yuelai.ui.activity.LoginActivity
import com.talnodex.yuelai.ui.activity.MainActivity
import com.talnodex.yuelai.ui.activity.NewWebView
import com.talnodex.yuelai.ui.activity.UserInfoActivity
import com.talnodex.yuelai.ui.fragment.FragmentDownload
import com.talnodex.yuelai.ui.fragment.FragmentReadRecord
import com.talnodex.yuelai.ui.view.UpdateDialog
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.io.File
import standin.StandInServer

/** Issue 11: the Mine tab and the screens behind it (feedback, invite, web page, update, about). */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    /**
     * Used to set feedback replies and the offered app version directly on the server.
     */
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.backend()
    }

    /** Runs one app request and waits for its answer (fails on the server's refusal). */
    private fun <T> request(call: (ResponseCallBack<T>) -> Unit): T {
        // done is set on both success and fail, so the wait ends either way; the assertion then
        // shows the refusal message, and result!! fails if success brought null.
        var done = false
        var result: T? = null
        var error: String? = null
        call(object : ResponseCallBack<T> {
            override fun success(resultBean: T?) { result = resultBean; done = true }
            override fun fail(msg: String?) { error = msg; done = true }
        })
        TestSupport.waitUntil { done }
        assertEquals(null, error)
        return result!!
    }

    /** Registers a new phone number and logs in through the app's requests, keeping the session as login does. */
    private fun login(extra: Map<String, Any> = emptyMap()): User {
        // "13" plus the last 9 digits of nanoTime gives a fresh 11-digit number; e.g. nanoTime
        // 9876543210123 gives 543210123, so tel "13543210123".
        val tel = "13" + (System.nanoTime() % 1_000_000_000L).toString().padStart(9, '0')
        val impl = RClient.getImpl(app, false)
        // extra is merged into the register fields (later keys win); the invite test passes
        // inviterId this way.
        request<User> { impl.userRegister(mapOf("tel" to tel, "pass" to "pw1234", "email" to "$tel@example.com") + extra, it) }
        val user = request<User> { impl.login(mapOf("tel" to tel, "pass" to "pw1234"), it) }
        user.isLogin = true
        QUtils.user = user
        // CatchUtils keeps the session too, which lets the Mine tab restore it after QUtils.user
        // is reset.
        CatchUtils.login(user)
        return user
    }

    /** init/index as the start screen fetches it. */
    private fun initApp(): InitBean {
        QUtils.initBean = request<InitBean> { RClient.getImpl(app, false).init(LinkedHashMap(), it) }
        return QUtils.initBean!!
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> android.app.Dialog.v(id: Int): T = findViewById<T>(id)!!

    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()

    /** The main screen switched to its Mine tab. */
    private fun openMine(): MainActivity {
        // The rb_home button switches MainActivity to the Mine tab; idling the looper lets the
        // fragment switch finish before the caller looks up its views.
        val main = open(MainActivity::class.java)
        main.v<View>(R.id.rb_home).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** A tap a second after the last one (the tab ignores taps within a second). */
    private fun Activity.tap(id: Int) {
        // The field is static, hence the null receiver; setting it to 0 makes the next click look
        // a long time after the last one.
        QUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        v<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screen a tap starts (screens started before it, e.g. the permission request, are skipped). */
    private fun Activity.opened(id: Int): Intent {
        // Empties the queue first, so the intent returned is the one this tap started.
        while (shadowOf(this).nextStartedActivity != null) continue
        tap(id)
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun mineShowsTheUserAndOpensEachRow() {
        val initBean = initApp()
        val user = login()
        // Only CatchUtils still holds the session; the token check below shows the tab restored it
        // into QUtils.user.
        QUtils.user = User() // the tab installs the kept session itself
        val mine = openMine()
        TestSupport.waitUntil { mine.text(R.id.fragmentMine_tv_name) == user.tel }
        assertEquals(View.GONE, mine.v<View>(R.id.fragmentMine_tv_tip).visibility)
        assertEquals(user.token, QUtils.user.token)

        assertEquals(UserInfoActivity::class.java.name, mine.opened(R.id.login_layout).component!!.className)
        assertEquals(FragmentReadRecord::class.java.name, mine.opened(R.id.tv_record).component!!.className)
        assertEquals(FragmentDownload::class.java.name, mine.opened(R.id.tv_download).component!!.className)
        assertEquals(FeedbackEditActivity::class.java.name, mine.opened(R.id.tv_feedback).component!!.className)
        assertEquals(InviteFriendsActivity::class.java.name, mine.opened(R.id.iv_invite_view).component!!.className)
        val disclaimer = mine.opened(R.id.tv_disclaimers)
        assertEquals(NewWebView::class.java.name, disclaimer.component!!.className)
        assertEquals("copyright", disclaimer.getBundleExtra("data")!!.getString("type"))
        // The QQ row's data ends with the URL-encoded "k=" followed by the group key from init.
        assertTrue(mine.opened(R.id.tv_qq).dataString!!.endsWith("k%3D" + initBean.contact_qun!!.key))

        // With no newer version offered, the update button only toasts that the app is current.
        mine.tap(R.id.iv_update)
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast())

        // The purify switch keeps its state.
        mine.v<SwitchButton>(R.id.sw_button).performClick()
        // Turning the purify switch on stores true in CatchUtils.readModel.
        assertTrue(CatchUtils.readModel)
    }

    @Test
    fun loggedOutMineAsksToLogInAndRefreshesOnReturn() {
        val mine = openMine()
        assertEquals("未登录", mine.text(R.id.fragmentMine_tv_name))
        assertEquals(View.VISIBLE, mine.v<View>(R.id.fragmentMine_tv_tip).visibility)
        assertEquals(View.GONE, mine.v<View>(R.id.my_money).visibility)
        // Logged out, the feedback row goes to LoginActivity instead of feedback.
        val toLogin = mine.opened(R.id.tv_feedback)
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)

        val user = login() // as the login screen leaves the session
        // Delivering RESULT_OK from login makes the tab reload and show the new user's number.
        shadowOf(mine).receiveResult(toLogin, Activity.RESULT_OK, null)
        TestSupport.waitUntil { mine.text(R.id.fragmentMine_tv_name) == user.tel }
    }

    @Test
    fun balanceRowOpensTheUsersPage() {
        login()
        val mine = openMine()
        TestSupport.waitUntil { mine.text(R.id.fragmentMine_tv_name) == QUtils.user.tel }
        assertEquals(View.VISIBLE, mine.v<View>(R.id.my_money).visibility)
        val toPage = mine.opened(R.id.my_money)
        // The balance page URL is the backend's balance.html with the user's uid as a query.
        val page = open(H5WebView::class.java, toPage)
        assertEquals("余额", page.text(R.id.top_title))
        val url = shadowOf(page.v<WebView>(R.id.newWeb_web)).lastLoadedUrl
        assertTrue(url.startsWith(server.backendUrl() + "balance.html?uid=" + QUtils.user.uid))

        // A link the page hands over through its JS bridge opens in a new page.
        page.UrlCallback("开通会员", server.backendUrl() + "share.html")
        val next = shadowOf(page).nextStartedActivity
        assertEquals(H5WebView::class.java.name, next.component!!.className)
        assertEquals(server.backendUrl() + "share.html", next.getBundleExtra("data")!!.getString("url"))
    }

    @Test
    fun cleaningUpTheCacheEmptiesItAfterConfirming() {
        // One 4096-byte file: 4096 / 1024 = 4.00, shown as "4.00KB".
        File(app.cacheDir, "image_cache/1.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val mine = openMine()
        assertEquals("4.00KB", mine.text(R.id.tv_cache_size))
        mine.tap(R.id.tv_clean_up_cache)
        // Confirming in the popup deletes the cache directory, shows the size as "0K", and
        // replaces the popup with a done message.
        shadowOf(app).latestPopupWindow.contentView.v<View>(R.id.dialogTitle_submit).performClick()
        assertEquals("0K", mine.text(R.id.tv_cache_size))
        assertFalse(File(app.cacheDir, "image_cache").exists())
        val done = shadowOf(app).latestPopupWindow.contentView as TextView
        assertEquals("一键清理完毕", done.text.toString())
    }

    @Test
    fun feedbackIsSentListedAndItsReplyShown() {
        login()
        val edit = open(FeedbackEditActivity::class.java)
        // An empty submit only toasts and the screen stays open.
        edit.v<View>(R.id.feedback_tv_submit).performClick()
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)

        edit.v<EditText>(R.id.feedback_et_text).setText("夜间模式太暗")
        edit.v<View>(R.id.feedback_tv_submit).performClick()
        // A filled submit finishes asynchronously with RESULT_OK once the server accepts it.
        TestSupport.waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)

        val list = open(FeedbackEditActivity::class.java)
        val rv = list.v<RecyclerView>(R.id.feedback_rv)
        // Opened again, the screen lists the sent feedback with no reply yet.
        TestSupport.waitUntil { rv.childCount == 1 }
        val row = rv.getChildAt(0)
        assertEquals("夜间模式太暗", row.v<TextView>(R.id.item_title).text.toString())
        assertEquals("未回复", row.v<TextView>(R.id.item_state).text.toString())
        row.performClick()
        val toResult = shadowOf(list).nextStartedActivity
        assertEquals(FeedbackResult::class.java.name, toResult.component!!.className)

        // The reply is set on the server by the feedback id the row passed on; the assertion
        // requires that id to exist.
        assertTrue(server.setFeedbackReply(toResult.getStringExtra("fid")!!.toLong(), "已调亮夜间模式"))
        val result = open(FeedbackResult::class.java, toResult)
        TestSupport.waitUntil { result.text(R.id.tv_reply) == "回复： 已调亮夜间模式" }
        assertEquals("问题： 夜间模式太暗", result.text(R.id.tv_user))

        // "continue" writes another one; a sent one closes this screen with RESULT_OK too.
        result.v<View>(R.id.continue_layout).performClick()
        val toEdit = shadowOf(result).nextStartedActivityForResult
        assertEquals(FeedbackEditActivity::class.java.name, toEdit.intent.component!!.className)
        // "Continue" starts a new feedback screen for result with request code 100; its RESULT_OK
        // then finishes this screen with RESULT_OK.
        assertEquals(100, toEdit.requestCode)
        shadowOf(result).receiveResult(toEdit.intent, Activity.RESULT_OK, null)
        assertTrue(result.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(result).resultCode)
    }

    @Test
    fun feedbackRefusedByTheServerKeepsTheScreenOpen() {
        QUtils.user = User() // logged out: the backend refuses
        val edit = open(FeedbackEditActivity::class.java)
        edit.v<EditText>(R.id.feedback_et_text).setText("无法同步")
        edit.v<View>(R.id.feedback_tv_submit).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertFalse(edit.isFinishing)
    }

    @Test
    fun inviteShowsTheServedCountAndSharesTheText() {
        val initBean = initApp()
        val inviter = login()
        // A second user registers with the first as inviter; login leaves that second user in
        // QUtils.user, so the inviter is put back.
        login(mapOf("inviterId" to inviter.uid))
        QUtils.user = inviter
        val invite = open(InviteFriendsActivity::class.java)
        TestSupport.waitUntil { invite.text(R.id.tv_invite_number) == "1" }
        // The end date is shown as yyyy-MM-dd digits.
        assertTrue(invite.text(R.id.tv_end_data).matches(Regex("\\d{4}-\\d{2}-\\d{2}")))

        // The rule dialog lists the served rule text.
        invite.v<View>(R.id.tv_rule).performClick()
        val rules = shadowOf(app).latestPopupWindow.contentView.v<RecyclerView>(R.id.dialogRule_rv)
        TestSupport.waitUntil { rules.childCount == 1 }
        assertTrue(rules.getChildAt(0).v<TextView>(R.id.itemCheckRule_tv_text).text.contains("share.html?inviter=${inviter.uid}"))

        // Without READ_PHONE_STATE the tap only asks for it; once granted it shares.
        invite.v<View>(R.id.bt_invite).performClick()
        // Without the permission, the first tap only starts the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(invite).nextStartedActivity.action)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4") // a device has one
        invite.v<View>(R.id.bt_invite).performClick()
        val chooser = shadowOf(invite).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is shareText and shareUrl from init joined by a newline.
        assertEquals(initBean.shareText + "\n" + initBean.shareUrl, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** The update dialog the main screen shows once it has been up for [seconds]. */
    private fun updateDialogAfter(seconds: Long): UpdateDialog? {
        // Advances the main looper clock, running delayed tasks; returns the latest dialog only if
        // it is a showing UpdateDialog, else null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        return (ShadowDialog.getLatestDialog() as? UpdateDialog)?.takeIf { it.isShowing }
    }

    /** Runs [block] on the Mine tab with the update dialog the main screen opened while the server offers 9.9.9. */
    private fun offeringUpdate(force: Boolean, text: String, block: (MainActivity, UpdateDialog) -> Unit) {
        server.setNewVersion("9.9.9", force, text)
        try {
            initApp()
            val main = openMine()
            block(main, updateDialogAfter(3)!!)
        } finally {
            // Clears the offer so later tests see no newer version.
            server.setNewVersion(null, false, null)
        }
    }

    @Test
    fun newerVersionOpensTheUpdateDialogWhoseDownloadReachesTheInstaller() {
        offeringUpdate(false, "修复已知问题") { main, fromMain ->
            assertEquals("新版本 v9.9.9", fromMain.v<TextView>(R.id.dialogUpdate_tv_versionName).text.toString())
            assertEquals("修复已知问题", fromMain.v<TextView>(R.id.dialogUpdate_tv_content).text.toString())
            fromMain.v<View>(R.id.dialogUpdate_iv_cancel).performClick()
            assertFalse(fromMain.isShowing)

            main.tap(R.id.iv_update)
            val fromMine = updateDialogAfter(2)!!
            // Allowing package installs lets the finished download go straight to the installer.
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            while (shadowOf(main).nextStartedActivity != null) continue
            fromMine.v<View>(R.id.dialogUpdate_bt_submit).performClick()
            // Submit switches the dialog to its second layout while downloading.
            assertEquals(View.VISIBLE, fromMine.v<View>(R.id.dialogUpdate_layout_second).visibility)
            var install: Intent? = null
            // The installer intent arrives asynchronously: ACTION_VIEW with the APK MIME type and
            // a content URI from the app's provider authority.
            TestSupport.waitUntil { install = shadowOf(main).nextStartedActivity; install != null }
            assertEquals(Intent.ACTION_VIEW, install!!.action)
            assertEquals("application/vnd.android.package-archive", install!!.type)
            assertEquals("com.talnodex.yuelai.provider", install!!.data!!.authority)
            // The served update package (a zip, as an apk is) is what reaches the installer.
            assertEquals("PK", String(File(QUtils.getApkPath(app)).readBytes().copyOf(2)))
            assertFalse(fromMine.isShowing)
        }
    }

    @Test
    fun anUpdateWhosePackageIsGoneFailsWithoutTheInstaller() {
        offeringUpdate(false, "") { main, dialog ->
            server.setNewVersion("9.9.10", false, "")
            while (shadowOf(main).nextStartedActivity != null) continue
            dialog.v<View>(R.id.dialogUpdate_bt_submit).performClick()
            TestSupport.waitUntil { !dialog.isShowing }
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
            // The failed download toasts, closes the dialog and starts no installer.
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }

    @Test
    fun forcedUpdateCannotBeDismissedAndBackClosesTheApp() {
        offeringUpdate(true, "必须更新") { main, dialog ->
            assertEquals(View.GONE, dialog.v<View>(R.id.dialogUpdate_iv_cancel).visibility)
            dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            assertTrue(main.isFinishing)
        }
    }

    @Test
    fun aboutShowsTheVersionAndCopiesTheEmail() {
        val initBean = initApp()
        val about = open(AboutActivity::class.java)
        assertTrue(about.text(R.id.about_tv_version).contains("1.2.9"))
        about.v<View>(R.id.about_layout_email).performClick()
        // Tapping the email row puts init's contactEmail on the clipboard as its first item.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(initBean.contactEmail, clip.getItemAt(0).text.toString())
    }
}
