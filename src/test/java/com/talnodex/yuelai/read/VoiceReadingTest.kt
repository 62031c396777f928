package com.talnodex.yuelai.read

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.baidu.tts.client.SpeechSynthesizer
import com.talnodex.yuelai.R
import com.talnodex.yuelai.TestSupport
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.read.ui.BookReadActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import java.io.Serializable
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.RequestBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.read.ui.VoiceReadingActivity
import com.talnodex.yuelai.services.ReadAloudService
import com.talnodex.yuelai.utils.QUtils
import org.junit.After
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Read aloud (issue 5): ReadAloudService on the speech stand-in, and the VoiceReadingActivity panel. */
@RunWith(RobolectricTestRunner::class)
class VoiceReadingTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("read", Context.MODE_PRIVATE)
    private var service: ServiceController<ReadAloudService>? = null
    /** What the service asks of the "read" handler (what 2008, arg1). */
    private val asked = mutableListOf<Pair<Int, Int>>()
    /** The texts handed to the service with type "read". */
    private val texts = mutableListOf<String>()

    @Before
    fun setUp() {
        TestSupport.backend()
        // The keys come from init/index, as StartActivity stores them.
        RClient.getImpl(app, false).init(RequestBean().map, object : ResponseCallBack<InitBean> {
            override fun success(resultBean: InitBean?) { QUtils.initBean = resultBean }
            override fun fail(msg: String?) {}
        })
        TestSupport.waitUntil { QUtils.initBean != null }
        QUtils.handlers["read"] = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) { asked.add(msg.what to msg.arg1) }
        }
        ShadowLog.clear()
    }

    @After
    fun tearDown() {
        QUtils.handlers.remove("read")
        service?.destroy()
    }

    /** Hands the service the intents the app started or stopped, as the system would. */
    private fun pump() {
        val sa = shadowOf(app)
        while (true) {
            val started = sa.nextStartedService ?: break
            if (started.getStringExtra("type") == "read") texts.add(started.getStringExtra("text")!!)
            if (service == null) service = Robolectric.buildService(ReadAloudService::class.java, started).create()
            service!!.withIntent(started).startCommand(0, 0)
        }
        if (sa.nextStoppedService != null) { service?.destroy(); service = null }
    }

    private fun read(text: String) {
        app.startService(Intent(app, ReadAloudService::class.java).putExtra("type", "read").putExtra("text", text))
        pump()
    }

    /** Taps a view; the panel reuses one Intent for the service, so each start is handed on at once. */
    private fun tap(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        pump()
    }

    private fun engine(field: String): Any? =
        SpeechSynthesizer::class.java.getDeclaredField(field).also { it.isAccessible = true }.get(SpeechSynthesizer.getInstance())

    private fun spoken() = ShadowLog.getLogsForTag("SpeechSynthesizer").map { it.msg }.filter { it.startsWith("utterance") }

    @Test
    fun readSpeaksTheTextInClausesThenAsksForTheNext() {
        val page = "第一句话说得很长很长很长很长很长很长，第二句话也说得很长很长很长很长很长，第三句话还是很长很长很长很长很长很长"
        read(page)
        TestSupport.waitUntil { asked.isNotEmpty() }
        // One request, after all three clauses are spoken (not after the first).
        assertEquals(listOf(2008 to 1), asked)
        assertEquals(3, spoken().size)
        assertTrue(spoken()[0].startsWith("utterance a0"))
        assertEquals("standin-appid", engine("appId"))
        // The service came with a text, so its delayed first request is not sent.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(1, asked.size)

        // The reader's answer (the next text, short: one utterance) goes on by itself.
        read("下一页的短文本")
        TestSupport.waitUntil { asked.size == 2 }
        assertEquals(4, spoken().size)
    }

    @Test
    fun emptyTextAsksForTheNextAtOnceAndExitThenReadStartsAgain() {
        read("   ")
        TestSupport.waitUntil { asked.isNotEmpty() }
        assertTrue(spoken().isEmpty())

        app.startService(Intent(app, ReadAloudService::class.java).putExtra("type", "exit"))
        pump()
        assertEquals("退出播放", ShadowToast.getTextOfLatestToast())
        assertFalse(engine("initialized") as Boolean)
        // A setting after exit speaks nothing and asks for no text.
        app.startService(Intent(app, ReadAloudService::class.java).putExtra("type", "setting"))
        pump()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(1, asked.size)

        // After exit, "read" builds a new engine and speaks.
        read("再读一次")
        TestSupport.waitUntil { asked.size == 2 }
        assertEquals(1, spoken().size)
    }

    /** Killed and restarted by the system, the sticky service gets no intent and asks the reader for its page. */
    @Test
    fun restartWithoutIntentAsksForTheText() {
        service = Robolectric.buildService(ReadAloudService::class.java).create()
        service!!.get().onStartCommand(null, 0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf(2008 to 1), asked)
    }

    @Test
    fun panelChangesAreKeptAndReachTheEngineAndStopReleasesIt() {
        read("开始")
        TestSupport.waitUntil { asked.isNotEmpty() }
        val panel = Robolectric.buildActivity(VoiceReadingActivity::class.java).setup().get()
        pump()
        assertEquals("5", panel.findViewById<TextView>(R.id.tv_tone_num).text.toString())
        assertEquals(R.id.tv_man_emotion_voice, panel.findViewById<RadioGroup>(R.id.group_view).checkedRadioButtonId)

        tap(panel, R.id.tone_top)
        tap(panel, R.id.tv_volume_down)
        tap(panel, R.id.tv_girl_voice)
        panel.findViewById<SeekBar>(R.id.pb_voice).progress = 9
        pump()
        assertEquals("6", panel.findViewById<TextView>(R.id.tv_tone_num).text.toString())
        assertEquals(6, prefs.getInt("voice_sound", 0))
        assertEquals(4, prefs.getInt("voice_volume", 0))
        @Suppress("UNCHECKED_CAST")
        val params = engine("params") as Map<String, String>
        assertEquals(mapOf("pitch" to "6", "volume" to "4", "speaker" to "0", "speed" to "9"), params)
        // Each setting restarts the current text, which again ends in a request for the next.
        TestSupport.waitUntil { asked.size >= 2 }

        tap(panel, R.id.tv_end_voice)
        assertEquals(4002, shadowOf(panel).resultCode)
        assertTrue(panel.isFinishing)
        assertEquals("退出播放", ShadowToast.getTextOfLatestToast())
        assertFalse(engine("initialized") as Boolean)
        assertEquals(null, service)
    }

    @Test
    fun panelKeepsLimitsDefaultsAndAnOutsideTapLeavesTheVoiceOn() {
        prefs.edit().putInt("voice_sound", 15).putInt("voice_volume", 1).putInt("voice_type", 7).apply()
        val panel = Robolectric.buildActivity(VoiceReadingActivity::class.java).setup().get()
        pump()
        // The service the panel starts asks the reader for text a second later.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf(2008 to 1), asked)
        // An unknown stored voice shows the first voice.
        assertEquals(R.id.tv_girl_voice, panel.findViewById<RadioGroup>(R.id.group_view).checkedRadioButtonId)
        tap(panel, R.id.tone_top)
        tap(panel, R.id.tv_volume_down)
        assertEquals("15", panel.findViewById<TextView>(R.id.tv_tone_num).text.toString())
        assertEquals(15, prefs.getInt("voice_sound", 0))
        assertEquals(1, prefs.getInt("voice_volume", 0))
        tap(panel, R.id.tv_volume_default)
        assertEquals("5", panel.findViewById<TextView>(R.id.tv_volume_num).text.toString())
        assertEquals(5, prefs.getInt("voice_volume", 0))

        tap(panel, R.id.root_layout)
        assertEquals(4001, shadowOf(panel).resultCode)
        assertTrue(panel.isFinishing)
        assertTrue(service != null)
        assertTrue(engine("initialized") as Boolean)
    }

    @Test
    fun listeningFromAnOpenBookSpeaksPageAfterPageUntilStopped() {
        val site = "http://127.0.0.1:${TestSupport.backend().port()}/novel/"
        CatchUtils.readModel = true
        var done = false
        RClient.getImpl(app, false).getWebRule(HashMap(), object : ResponseCallBack<BaseBean<WebsiteRuleBean>> {
            override fun success(resultBean: BaseBean<WebsiteRuleBean>?) {
                CatchUtils.setAppRule("book", resultBean!!.list!!)
                done = true
            }
            override fun fail(msg: String?) { done = true }
        })
        TestSupport.waitUntil { done }
        val book = BookBean()
        book.name = "星河旧梦"
        book.web_id = 11
        book.book_read_type = 1
        book.chapter_list_url = site + "book/1.html"
        SqlDataUtils.addShelf(book)
        val shelved = SqlDataUtils.selectShelf("1")!![0]
        shelved.web_url = CatchUtils.getOneRule(shelved.web_id, "book").url
        val reader = Robolectric.buildActivity(BookReadActivity::class.java,
            Intent(app, BookReadActivity::class.java).putExtra("book", shelved as Serializable)).setup().get()
        TestSupport.waitUntil { reader.drawView.isStarted }
        val first = reader.drawView.currentLines.joinToString("")

        tap(reader, R.id.tv_listen_book)
        val opened = shadowOf(reader).nextStartedActivityForResult
        assertEquals(VoiceReadingActivity::class.java.name, opened.intent.component!!.className)
        val panel = Robolectric.buildActivity(VoiceReadingActivity::class.java, opened.intent).setup().get()
        assertEquals(first, texts[0])
        // Each text the stand-in finishes makes the reader turn the page and hand over the next:
        // chapter 1 is one page, so the second text opens chapter 2. The stand-in speaks at once,
        // often before the reader has the next chapter, which is then spoken once it is in.
        TestSupport.waitUntil { pump(); texts.size == 3 }
        assertTrue(reader.drawView.currentIndex >= 1)
        assertEquals(reader.drawView.currentLines.joinToString(""), texts.last())
        assertTrue(texts.toString(), texts[1].contains("渡口的船夫说") && texts.distinct().size == 3)

        tap(panel, R.id.tv_end_voice)
        assertEquals(4002, shadowOf(panel).resultCode)
        shadowOf(reader).receiveResult(opened.intent, 4002, null)
        assertFalse(engine("initialized") as Boolean)
        val said = spoken().size
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        pump()
        assertEquals(said, spoken().size)
    }
}
