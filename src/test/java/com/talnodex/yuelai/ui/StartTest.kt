/*
 * Drives the app's launch under Robolectric. setUp prepares the backend through TestSupport and
 * grants the storage, phone-state and location permissions. launch() builds StartActivity, waits
 * until it starts MainActivity and checks that it is finishing. Most tests then build MainActivity
 * from the returned intent and poll CatchUtils or the fragment manager with TestSupport.waitUntil,
 * because network answers and fragment transactions land asynchronously. The one test that logs in
 * puts a fresh User back into QUtils at the end.
 */
package com.talnodex.yuelai.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.RadioButton
import android.widget.RadioGroup
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.RequestBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.activity.CartoonMainActivity
import com.talnodex.yuelai.ui.activity.MainActivity
import com.talnodex.yuelai.ui.activity.StartActivity
import com.talnodex.yuelai.ui.fragment.FragmentFind
import com.talnodex.yuelai.ui.fragment.FragmentMine
import com.talnodex.yuelai.ui.fragment.FragmentShelf
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starting the app: the launcher, the main screen's tabs and the second main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() {
        TestSupport.backend()
        // Granted before any activity is built, so the launched screens' runtime permission checks
        // already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Launches StartActivity with [data], runs [then], and returns the intent it starts MainActivity with. */
    private fun launch(data: Uri? = null, then: () -> Unit = {}): Intent {
        // setup() runs create, start and resume, so the start screen's requests begin here; [then]
        // runs afterwards, while they may still be pending.
        val start = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN).setData(data)).setup().get()
        then()
        var next: Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so it is kept in next
        // once it is seen.
        TestSupport.waitUntil(15) { next = shadowOf(start).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(start.isFinishing)
        return next!!
    }

    @Test
    fun launcherReachesMainWhichStoresTheRulesOfEachKind() {
        // Built from the exact intent StartActivity sent, so any extras it carries reach the main
        // screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, launch()).setup().get()
        // The rules of the three kinds arrive asynchronously; the wait ends only once every kind
        // has a non-empty list.
        TestSupport.waitUntil { listOf("book", "comic", "video").all { CatchUtils.getAllRule(it).isNotEmpty() } }
        // single throws unless exactly one fragment is visible, so this also checks that the other
        // tabs are hidden.
        assertTrue(main.supportFragmentManager.fragments.single { !it.isHidden } is FragmentFind)
    }

    /** A server that answers a request of the start (user/index), then of the main screen (a rule list),
     *  with success and no data: the start still reaches the main screen, which stores the other kinds' rules. */
    @Test
    fun answersWithoutDataStillReachMainAndItsRules() {
        val server = TestSupport.backend()
        // 137 followed by 10_000_000 plus a random offset below 89_999_999 gives an 11-digit
        // number, so each run registers a fresh account.
        val tel = "137" + (10_000_000 + (Math.random() * 89_999_999).toInt())
        var user: User? = null
        val reply = object : ResponseCallBack<User> {
            override fun success(resultBean: User?) { user = resultBean }
            override fun fail(msg: String?) {}
        }
        // Registration and the login below share one callback; the login's answer replaces user
        // with one that carries a token.
        RClient.getImpl(RuntimeEnvironment.getApplication(), false).userRegister(mapOf("tel" to tel, "pass" to "pw1234", "email" to "$tel@mail.test"), reply)
        TestSupport.waitUntil { user != null }
        RClient.getImpl(RuntimeEnvironment.getApplication(), false).login(mapOf("tel" to tel, "pass" to "pw1234"), reply)
        // Waits on the token rather than on user != null, because the registration answer has
        // already set user.
        TestSupport.waitUntil { user!!.token.isNotEmpty() }
        CatchUtils.login(user!!)
        val start = System.currentTimeMillis()
        // Inside [then]: more than 1500 ms must pass after the login before the server's next
        // answer is scripted with refuseNext.
        val next = launch { TestSupport.waitUntil { System.currentTimeMillis() - start > 1500 }; server.refuseNext(1, "") }
        // A second scripted answer, taken by the main screen's first request.
        server.refuseNext(1, "")
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        // Exactly two of the three kinds get rules; the kind whose request got the scripted answer
        // stays empty.
        TestSupport.waitUntil { listOf("book", "comic", "video").count { CatchUtils.getAllRule(it).isNotEmpty() } == 2 }
        // Replaces the logged-in user in the shared QUtils, so the login does not carry into other
        // tests.
        QUtils.user = User()
    }

    @Test
    fun anInviteLinksInviterGoesOutWithTheNextRequest() {
        launch(Uri.parse("yuelai://invite?inviterId=42&agentid=7"))
        // A fresh RequestBean already carries both values, so they sit in shared state and are not
        // tied to one request.
        assertEquals("42", RequestBean().map["inviterId"])
        assertEquals("7", RequestBean().map["agentid"])
    }

    @Test
    fun launcherReachesMainWithTheServerDown() {
        // Only launch()'s own checks run: with the backend down, MainActivity must still be
        // started and StartActivity must still be finishing.
        TestSupport.backendDown { launch() }
    }

    @Test
    fun bottomBarSwitchesTabsAndKeepsThem() {
        // The controller is kept so that the same activity can be recreated below.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        val bar = main.findViewById<RadioGroup>(R.id.layout_rg)
        fun shown() = main.supportFragmentManager.fragments.filter { !it.isHidden }.map { it.javaClass }
        (bar.getChildAt(0) as RadioButton).performClick()
        TestSupport.waitUntil { shown() == listOf(FragmentShelf::class.java) }
        main.findViewById<RadioButton>(R.id.rb_home).performClick()
        TestSupport.waitUntil { shown() == listOf(FragmentMine::class.java) }
        // Three fragments after visiting shelf and mine: tabs are hidden, not removed, when
        // another tab is shown.
        assertEquals(3, main.supportFragmentManager.fragments.size)
        // Recreated (a rotation), each tab is there once.
        main = controller.recreate().get()
        // Restored fragments must be reused; if they were added again, the count checked next
        // would exceed 3.
        TestSupport.waitUntil { shown().size == 1 }
        assertEquals(3, main.supportFragmentManager.fragments.size)
    }

    @Test
    fun cartoonMainShowsItsTabsByReplace() {
        val main = Robolectric.buildActivity(CartoonMainActivity::class.java).setup().get()
        // Unlike in MainActivity, every attached fragment is listed, so a one-entry list means
        // each switch replaces the previous tab.
        fun shown() = main.supportFragmentManager.fragments.map { it.javaClass }
        TestSupport.waitUntil { shown() == listOf(FragmentFind::class.java) }
        main.findViewById<RadioButton>(R.id.rb_bookRack).performClick()
        TestSupport.waitUntil { shown() == listOf(FragmentShelf::class.java) }
        main.findViewById<RadioButton>(R.id.rb_home).performClick()
        TestSupport.waitUntil { shown() == listOf(FragmentMine::class.java) }
        assertFalse(main.isFinishing)
    }
}
