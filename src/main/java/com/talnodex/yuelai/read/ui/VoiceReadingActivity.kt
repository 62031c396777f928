/*
 * Screen for read-aloud settings: speed, tone, volume and voice type. Their values are kept in the
 * "read" SharedPreferences. onCreate calls getParameter before initView. getParameter creates
 * sharedPreferences, which getPlayState and saveParamStartService need, and it fills the views
 * before any listener exists. Each later change writes its preference and sends ReadAloudService
 * an intent with type "setting". Leaving by the end button sends "exit", stops the service and
 * returns 4002. Tapping the root layout returns 4001 and leaves the service running.
 */
package com.talnodex.yuelai.read.ui

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnodex.yuelai.R
import com.talnodex.yuelai.services.ReadAloudService
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.StatusBarUtils

class VoiceReadingActivity : BaseActivity() {
    private val TAG = "VoiceReadingActivity"
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * This stays null until initView creates it; saveParamStartService dereferences it with !!, so
     * it relies on initView having run.
     */
    var bindRead: Intent?=null
    private fun getHttpVoice() {
        //语速，音调，音量，语音类型
        val url = "https://ai.baidu.com/aidemo?type='tns'&spd='5'&pit='5'&vol='5'&dt='1'&per='3'&tex=" +
                "'开始的开始,我们还是孩子，最后的最后开始的开始,我是孩子，最后的始的开始,我们还是孩子，最后的最后'"
        LogUtils.log(TAG, "请求地址：$url")
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(url)
        mediaPlayer.start()
    }

    private fun exitVoice() {
        if (bindRead != null) {
            // The "exit" intent is delivered through startService first, and only then is the
            // service stopped.
            bindRead!!.putExtra("type","exit")
            startService(bindRead)
            stopService(bindRead)
        }
        setResult(4002)
        finish()
    }
    private fun getParameter(){
        // This must run before any getPlayState call, because sharedPreferences is lateinit.
        sharedPreferences = getSharedPreferences("read", Context.MODE_PRIVATE)
        val speed = getPlayState("voice_speed")
        //5
        var value = getPlayState("voice_sound")
        findViewById<SeekBar>(R.id.pb_voice).setProgress(speed)
        findViewById<TextView>(R.id.tv_tone_num).setText(value.toString())
        //5
        value = getPlayState("voice_volume")
        findViewById<TextView>(R.id.tv_volume_num).setText(value.toString())
        //男音3
        value = getPlayState("voice_type")
        // Stored voice codes 0, 1, 3 and 4 map to RadioGroup child positions 0 to 3. With the
        // default code 3, the third child is checked. Any other code checks the first child.
        val index = when(value){
            0->0
            1->1
            3->2
            4->3
            else->{0}
        }
        findViewById<RadioGroup>(R.id.group_view).check(findViewById<RadioGroup>(R.id.group_view)
            .getChildAt(index).id)
    }

    private fun initView() {
        StatusBarUtils.setStatusBarStyle(mActivity, 1)
        // 声音增减
        findViewById<TextView>(R.id.tone_top).setOnClickListener(MyClick(1))
        findViewById<TextView>(R.id.tone_down).setOnClickListener(MyClick(2))
        findViewById<TextView>(R.id.tone_default).setOnClickListener(MyClick(3))

        //音量增减
        findViewById<TextView>(R.id.tv_volume_top).setOnClickListener(MyClick(1))
        findViewById<TextView>(R.id.tv_volume_down).setOnClickListener(MyClick(2))
        findViewById<TextView>(R.id.tv_volume_default).setOnClickListener(MyClick(3))
        //语音选择
        findViewById<RadioButton>(R.id.tv_girl_voice).setOnClickListener(MyClick(0))
        findViewById<RadioButton>(R.id.tv_man_voice).setOnClickListener(MyClick(1))
        findViewById<RadioButton>(R.id.tv_man_emotion_voice).setOnClickListener(MyClick(3))
        findViewById<RadioButton>(R.id.tv_emotion_girl_voice).setOnClickListener(MyClick(4))
        //退出
        findViewById<TextView>(R.id.tv_end_voice).setOnClickListener(MyClick())
        findViewById<ConstraintLayout>(R.id.root_layout).setOnClickListener(MyClick())

        //语速监听
        findViewById<SeekBar>(R.id.pb_voice).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                saveParamStartService("voice_speed",progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })


        // The service is started once here; later startService calls with this same intent deliver
        // new extras to it.
        bindRead = Intent(mActivity, ReadAloudService::class.java)
        startService(bindRead)
    }

    private fun saveParamStartService(key:String,value:Int){
        val edit = sharedPreferences.edit()
        edit.putInt(key,value)
        edit.apply()
        bindRead!!.putExtra("type","setting")
        startService(bindRead)
    }

    override fun click(v: View?, arg: Int) {
        // Because i starts at 5, a default button, or any arg other than 1 or 2, resets the value
        // to 5.
        var i = 5
        when (v!!.id) {
            R.id.tv_end_voice -> exitVoice()
            R.id.root_layout->{
                setResult(4001)
                finish()
            }
            R.id.tone_top,R.id.tone_down,R.id.tone_default->{
                val playState = getPlayState("voice_sound")
                // Tone is clamped to the range 1..15. For example, a stored 15 plus "top" gives
                // 16, which is clamped back to 15.
                if (arg == 1) {
                    i = playState + 1
                    if (i > 15) {
                        i = 15
                    }
                } else if (arg == 2) {
                    i = playState - 1
                    if (i < 1) {
                        i = 1
                    }
                }
                findViewById<TextView>(R.id.tv_tone_num).setText("$i")
                //音调
                saveParamStartService("voice_sound",i)
            }
            R.id.tv_volume_top,R.id.tv_volume_down,R.id.tv_volume_default->{
                val playState = getPlayState("voice_volume")
                if (arg == 1) {
                    i = playState + 1
                    // Volume uses an upper bound of 13 instead of 15. For example, a stored 13
                    // plus "top" stays at 13.
                    if (i > 13) {
                        i = 13
                    }
                } else if (arg == 2) {
                    i = playState - 1
                    if (i < 1) {
                        i = 1
                    }
                }
                findViewById<TextView>(R.id.tv_volume_num).setText("$i")
                //音量
                saveParamStartService("voice_volume",i)
            }
            R.id.tv_girl_voice,R.id.tv_man_voice,R.id.tv_man_emotion_voice
            ,R.id.tv_emotion_girl_voice->{
                //音色
                saveParamStartService("voice_type",arg)
            }

        }
    }

    override fun finish() {
        super.finish()
        // The animation is set after super.finish() so it applies to this activity's exit.
        overridePendingTransition(R.anim.anim_down_top,R.anim.anim_top_down)
    }
    /**
     * Every key defaults to 5 except voice_type, which defaults to 3 and maps to the third radio
     * button.
     */
    public fun getPlayState(key: String):Int{
        var defaultValue = 5
        if (key == "voice_type") {
            defaultValue = 3
        }
        return sharedPreferences.getInt(key,defaultValue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.voice_reading_activity)
        getParameter()
        initView()
    }

    override fun getStateView(): View? {
        return null
    }
}
