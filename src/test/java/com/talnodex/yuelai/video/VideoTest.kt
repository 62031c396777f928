/*
 * Exercises the video screens against the local backend. setUp makes the init request, stores its
 * bean and module switch in QUtils, then fetches the video rules, stores them through CatchUtils
 * and keeps the first as rule. open() builds VideoDetailsActivity the way a search does, waits for
 * three episode buttons and a player address, and settle() then lets repeated answers land. The
 * tests click episodes, the collect, share, picker, full-screen, source and download controls,
 * pass started activities' results back with receiveResult, and check the player URL, SqlDataUtils
 * records and the server's lists.
 */
package com.talnodex.yuelai.video

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.download.manager.M3u8DownLoadService
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.bean.VideoBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.RequestBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.activity.WebsiteListActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.video.ui.AnthologyActivity
import com.talnodex.yuelai.video.ui.SimplePlayer
import com.talnodex.yuelai.video.ui.VideoDetailsActivity
import com.talnodex.yuelai.video.ui.VideoSourceActivity
import kotlinx.android.synthetic.main.video_details_activity.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 7: video details and player, episode picker, full-screen source/episode switch, download, offline player. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    private lateinit var app: Application
    /**
     * The first video rule the backend returns; its id goes out as web_id, and its name is the
     * only entry the source spinner lists.
     */
    private lateinit var rule: WebsiteRuleBean
    /**
     * Base URL of the backend's video pages on the port backend() reports; m3u8() and page() build
     * on it.
     */
    private lateinit var site: String
    /**
     * The title every test opens; the backend's answers are matched against this exact text.
     */
    private val name = "夏日来信"

    @Before
    fun setUp() {
        site = "http://127.0.0.1:${TestSupport.backend().port()}/vod/"
        app = RuntimeEnvironment.getApplication()
        // What StartActivity and MainActivity do first: the config, then the video rules.
        var done = false
        // The two requests are chained: the rule request is sent only from inside init's success
        // callback.
        RClient.getImpl(app, false).init(RequestBean().map, call<InitBean> {
            QUtils.initBean = it
            QUtils.mModuleSwitch = it.open
            RClient.getImpl(app, false).getVideoRule(mutableMapOf(), call<BaseBean<WebsiteRuleBean>> { r ->
                CatchUtils.setAppRule("video", r.list!!)
                // The missing-list check and [0] run inside the callback; if either throws, done
                // stays false and the wait below never ends.
                rule = r.list!![0]
                done = true
            })
        })
        TestSupport.waitUntil { done }
    }

    /**
     * Wraps a lambda as a ResponseCallBack: a null bean throws at !!, and fail throws
     * AssertionError carrying the server's message.
     */
    private fun <T> call(ok: (T) -> Unit) = object : ResponseCallBack<T> {
        override fun success(resultBean: T?) = ok(resultBean!!)
        override fun fail(msg: String?) = throw AssertionError(msg)
    }

    /**
     * Playlist of episode n on site 1, e.g. m3u8(2) = site + "m3u8/1/2/index.m3u8"; at swaps in
     * another site's base.
     */
    private fun m3u8(n: Int, at: String = site) = "${at}m3u8/1/$n/index.m3u8"
    /**
     * Web page of episode n, which the source screen returns as playUrl, e.g. page(3) = site +
     * "play/1/3.html".
     */
    private fun page(n: Int) = "${site}play/1/$n.html"

    /** The details screen as web search opens it (the shelf adds playIndex), once its episodes are listed and one plays. */
    private fun open(playIndex: Int? = null): VideoDetailsActivity {
        val intent = Intent(app, VideoDetailsActivity::class.java).putExtra("name", name).putExtra("web_id", rule.id)
        // Left out when null, so the screen starts at its own default, the first episode, as the
        // tests check.
        if (playIndex != null) intent.putExtra("playIndex", playIndex)
        val a = Robolectric.buildActivity(VideoDetailsActivity::class.java, intent).setup().get()
        // Both conditions are needed: the episode buttons and the player's URL can appear at
        // different times.
        TestSupport.waitUntil { a.rg_episode_view.childCount == 3 && a.detail_player.currentUrl != null }
        settle()
        return a
    }

    /** The screen asks for a chosen episode's address more than once (check() reports it twice): let all answers land. */
    private fun settle() {
        // Only wall time ends this wait, so waitUntil keeps polling for a full 500 ms.
        val end = System.currentTimeMillis() + 500
        TestSupport.waitUntil { System.currentTimeMillis() > end }
    }

    /**
     * Index counts from 0, so episode(1) is the second episode's button.
     */
    private fun VideoDetailsActivity.episode(i: Int) = rg_episode_view.getChildAt(i) as RadioButton

    /**
     * In full screen the full-window player holds the URL; ?. keeps the wait polling while that
     * player does not exist yet.
     */
    private fun VideoDetailsActivity.waitPlaying(url: String, full: Boolean = false) =
        TestSupport.waitUntil { (if (full) detail_player.fullWindowPlayer else detail_player)?.currentUrl == url }

    @Test
    fun watch_detailsEpisodesRecosPlayer_switchEpisode_keepsPositionLocallyAndOnServer() {
        // Logged in: the position also goes to the server.
        var user: User? = null
        val account = mutableMapOf<String, Any>("tel" to "13900007007", "pass" to "pw7007", "email" to "v7@example.com")
        // Login is sent only from inside the registration's success, using the same map.
        RClient.getImpl(app, false).userRegister(account, call<User> {
            RClient.getImpl(app, false).login(account, call<User> { u -> user = u })
        })
        TestSupport.waitUntil { user != null }
        // isLogin is set by hand on the returned user before it becomes the shared QUtils.user.
        QUtils.user = user!!.also { it.isLogin = true }

        val a = open()
        assertEquals(name, a.tv_video_name.text.toString())
        // tv_type joins several fields, so only two parts are checked, each with contains.
        assertTrue(a.tv_type.text.contains("陈一川") && a.tv_type.text.contains("剧集"))
        assertTrue(a.tv_content.text.startsWith("一封寄错的信"))
        assertEquals("小窗影院", a.tv_source.text.toString())
        assertEquals("(共3集)", a.tv_episode_num.text.toString())
        assertEquals(listOf("第1集", "第2集", "第3集"), (0..2).map { a.episode(it).text.toString() })
        assertTrue(a.episode(0).isChecked)
        a.waitPlaying(m3u8(1))
        assertEquals(name, a.detail_player.titleTextView.text.toString())
        // The recommendation grid fills later; once it has two entries, no_message must be hidden.
        TestSupport.waitUntil { a.gr_layout.adapter?.count == 2 }
        assertEquals(View.GONE, a.no_message.visibility)

        a.add_shelf.performClick()
        // The toast and the button text are checked right after the click, with no wait.
        assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast())
        assertEquals("已收藏", a.add_shelf.text.toString())

        // Switching to the second episode is what records the position; 1 is stored because
        // indexes count from 0.
        a.episode(1).performClick()
        a.waitPlaying(m3u8(2))
        // History and shelf are both read with "3", and each must hold exactly one row for this
        // title.
        val history = SqlDataUtils.selectReadHistory("3").single()
        assertEquals(name to 1, history.name to history.chapter_index)
        val shelf = SqlDataUtils.selectShelf("3")!!.single()
        assertEquals(name to 1, shelf.name to shelf.chapter_index)
        // The upload goes to the server's video list.
        TestSupport.waitUntil {
            var read: List<VideoBean>? = null
            RClient.getImpl(app, false).getVideoRead(mutableMapOf("page" to 0, "size" to 10), call<BaseBean<VideoBean>> { read = it.list })
            // A nested wait for this poll's own answer before the list is checked.
            TestSupport.waitUntil { read != null }
            read!!.any { it.vod_name == name && it.chapter_url == m3u8(2) }
        }

        // A recommended video that is not collected yet can be collected.
        a.gr_layout.performItemClick(null, (0 until 2).first { (a.gr_layout.adapter.getItem(it) as BookBean).name != name }, 0L)
        TestSupport.waitUntil { a.tv_video_name.text.toString() != name }
        assertEquals("未收藏", a.add_shelf.text.toString())
        assertTrue(a.add_shelf.isClickable)
    }

    @Test
    fun fromShelf_playIndexPlaysThatEpisode_shareSendsTextAndUrl() {
        // playIndex counts from 0, so 2 selects the third episode, whose playlist is m3u8(3).
        val a = open(playIndex = 2)
        a.waitPlaying(m3u8(3))
        assertTrue(a.episode(2).isChecked)

        a.iv_share.performClick()
        // The share starts a chooser, and the text intent sits in its EXTRA_INTENT.
        val sent = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Expected text: the init bean's shareText, a line break, then shareUrl.
        assertEquals(QUtils.initBean!!.shareText + "\n" + QUtils.initBean!!.shareUrl, sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun anthology_pickedEpisodeIsPlayed_closingPicksNothing() {
        val a = open()
        a.tv_episode_hint.performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(AnthologyActivity::class.java.name, started.intent.component!!.className)
        // The picker is built separately from the intent the details screen started it with.
        val pick = Robolectric.buildActivity(AnthologyActivity::class.java, started.intent).setup().get()
        assertEquals(a.tv_type.text.toString(), pick.findViewById<TextView>(R.id.video_describe)!!.text.toString())
        val grid = pick.findViewById<GridView>(R.id.gr_anthology)!!
        assertEquals(3, grid.adapter.count)
        // Position 2 is the third episode; the picker finishes at once with RESULT_OK.
        grid.performItemClick(null, 2, 2L)
        assertTrue(pick.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        // Robolectric does not deliver the result by itself, so the picker's result intent is
        // handed to the details screen here.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        a.waitPlaying(m3u8(3))
        assertTrue(a.episode(2).isChecked)
        // Picked again, the episode playing starts again.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        // The same result again, while episode 3 is playing, must start it again, so the wait is
        // on the player existing.
        TestSupport.waitUntil { a.detail_player.gsyVideoManager.player != null }

        // A second picker from the same intent covers the close path.
        val closed = Robolectric.buildActivity(AnthologyActivity::class.java, started.intent).setup().get()
        // Closing through the title hint gives RESULT_CANCELED, so no episode is sent back.
        closed.findViewById<View>(R.id.tv_title_hint)!!.performClick()
        assertTrue(closed.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
    }

    @Test
    fun fullScreen_sourceScreenListsEpisodesAndSources_pickedEpisodePlaysFullScreen() {
        // What a web search stores for each site that found the title.
        SqlDataUtils.addSearchRecord(BookBean().also {
            // One search record for this title and rule, with read type 3, as a web search would
            // store it.
            it.name = name; it.web_id = rule.id; it.book_source = rule.name; it.book_read_type = 3
        }, name)
        val a = open()
        a.detail_player.fullscreenButton.performClick()
        // The change-source control is shown only after the switch to full screen, so the test
        // waits for it.
        TestSupport.waitUntil { a.tv_video_change_source.visibility == View.VISIBLE }
        a.waitPlaying(m3u8(1), full = true)

        a.tv_video_change_source.performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(VideoSourceActivity::class.java.name, started.intent.component!!.className)
        val src = Robolectric.buildActivity(VideoSourceActivity::class.java, started.intent).setup().get()
        val grid = src.findViewById<GridView>(R.id.gr_episode)!!
        TestSupport.waitUntil { grid.adapter.count == 3 }
        assertEquals("共3集", src.findViewById<TextView>(R.id.tv_number)!!.text.toString())
        val spinner = src.findViewById<android.widget.Spinner>(R.id.spi_source_list)!!
        // Only rule.name is listed, matching the single search record stored above.
        assertEquals(listOf(rule.name), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        grid.performItemClick(null, 2, 2L)
        val result = shadowOf(src).resultIntent
        // Position 2 returns web_id, playIndex 2 (counted from 0) and page(3), the third episode's
        // page.
        assertEquals(listOf(rule.id, 2, page(3)),
            listOf(result.getIntExtra("web_id", 0), result.getIntExtra("playIndex", -1), result.getStringExtra("playUrl")))

        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result)
        // The result must reach the full-window player, which then plays the third episode.
        a.waitPlaying(m3u8(3), full = true)
        assertTrue(a.episode(2).isChecked)
    }

    @Test
    fun changeSource_listsBothSites_pickedOtherSiteReloadsFromItsFirstEpisode() {
        val a = open()
        // Moves to episode 2 first, so the later checks show that the new site starts again at
        // episode 1.
        a.episode(1).performClick()
        a.waitPlaying(m3u8(2))

        a.tv_source_hint.performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(WebsiteListActivity::class.java.name, started.intent.component!!.className)
        val w = Robolectric.buildActivity(WebsiteListActivity::class.java, started.intent).setup().get()
        val list = w.findViewById<RecyclerView>(R.id.recycler_layout)!!
        TestSupport.waitUntil { list.adapter!!.itemCount == 2 }
        // Measures and lays out the list at fixed sizes so that both rows get view holders before
        // they are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Finds the row whose source label matches; first throws if neither row does.
        val row = { source: String -> (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.item_source)!!.text.toString() == "来源：$source" } }
        // The site on screen is not picked again; the other one is.
        row("小窗影院").performClick()
        // Picking the site already on screen leaves the list open.
        assertFalse(w.isFinishing)
        row("星光放映厅").performClick()
        assertTrue(w.isFinishing)
        // The list's own result code and intent are forwarded unchanged.
        shadowOf(a).receiveResult(started.intent, shadowOf(w).resultCode, shadowOf(w).resultIntent)

        // The second site lists four episodes; the test waits for both the source name and the
        // button count to change.
        TestSupport.waitUntil { a.tv_source.text.toString() == "星光放映厅" && a.rg_episode_view.childCount == 4 }
        assertEquals("(共4集)", a.tv_episode_num.text.toString())
        // The second site's playlists live under /vod2/, so m3u8 is built from that base.
        a.waitPlaying(m3u8(1, site.replace("/vod/", "/vod2/")))
        assertTrue(a.episode(0).isChecked)
    }

    @Test
    fun download_savesPlaylistAndSegments_recordsCacheVideo_thenPlaysFileHereAndInSimplePlayer() {
        val a = open()
        a.waitPlaying(m3u8(1))
        a.bt_download.performClick()
        val service = shadowOf(a).nextStartedService
        // The button starts M3u8DownLoadService with the playlist that is playing.
        assertEquals(m3u8(1), service.getStringExtra(M3u8DownLoadService.EXTRA_URL))
        // Robolectric does not run started services, so the service is built and given start
        // command flags 0 and start id 1.
        Robolectric.buildService(M3u8DownLoadService::class.java, service).create().startCommand(0, 1)
        // Once the download has its record, another episode is chosen: the counts still go to episode 1's.
        val main = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20000
        // Runs main-looper tasks one at a time, sleeping 10 ms when the looper is idle, for up to
        // 20 s until a download record exists.
        while (SqlDataUtils.getVideoLoad().isEmpty() && System.currentTimeMillis() < end) if (main.isIdle) Thread.sleep(10) else main.runOneTask()
        a.episode(1).performClick()
        // loadNumber reaches 3 once all three segments are saved.
        TestSupport.waitUntil { SqlDataUtils.getVideoLoad().singleOrNull()?.loadNumber == 3 }
        val row = SqlDataUtils.getVideoLoad().single()
        assertEquals(listOf(name, m3u8(1), 3), listOf(row.vodName, row.vodNetworkUrl, row.fileNumber))
        // The local playlist's non-# lines are segment paths; length() is 0 for a missing or empty
        // file, so each must exist with content.
        val segments = File(row.vodUrl).readLines().filter { !it.startsWith("#") }
        assertEquals(3, segments.size)
        assertTrue(segments.all { File(it).length() > 0 })

        // Chosen again, the episode plays from the file.
        a.episode(1).performClick()
        // Episode 2 has no download, so it still plays from the network.
        a.waitPlaying(m3u8(2))
        a.episode(0).performClick()
        // Episode 1 now plays its local playlist path instead of m3u8(1).
        a.waitPlaying(row.vodUrl)

        // SimplePlayer gets the download row's vid as an Int playId and plays that row's file.
        val player = Robolectric.buildActivity(SimplePlayer::class.java,
            Intent(app, SimplePlayer::class.java).putExtra("playId", row.vid.toInt())).setup().get()
        val view = player.findViewById<StandardGSYVideoPlayer>(R.id.video_player)!!
        assertEquals(row.vodUrl, view.currentUrl)
        assertEquals(name, view.titleTextView.text.toString())

        // Without playId, the player shows its error toast and finishes.
        val none = Robolectric.buildActivity(SimplePlayer::class.java, Intent(app, SimplePlayer::class.java)).setup().get()
        assertEquals("影视异常！", ShadowToast.getTextOfLatestToast())
        assertTrue(none.isFinishing)
    }
}
