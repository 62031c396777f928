/*
 * Runs a background service that reads chapter text aloud through the Baidu speech synthesizer and
 * keeps asking the reader for more text. Commands arrive as intents: "read" hands over a text,
 * "setting" restarts the current text with the stored settings, and "exit" releases the
 * synthesizer. setPlay speaks a short text in one call or splits a long one at full-width commas
 * into a batch. The synthesizer listener posts to mainHandler, and handle counts finished pieces
 * until it requests the next text with a 2008 message to the handler registered as "read". Voice
 * settings come from the "read" SharedPreferences, which onCreate opens before the first
 * synthesizer is built.
 */
package com.talnodex.yuelai.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Pair
import android.widget.Toast

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.talnodex.yuelai.read.utils.AutoCheck
import com.talnodex.yuelai.read.utils.BaiduSynthesizer
import com.talnodex.yuelai.read.utils.HandlerSpeechListener
import com.talnodex.yuelai.read.utils.SpeechConfig
import com.talnodex.yuelai.read.utils.Synthesizer
import com.talnodex.yuelai.read.utils.TtsModeConstants
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ToastUtils

import java.util.HashMap
import java.util.Locale

@Suppress("DEPRECATED_IDENTITY_EQUALS", "NAME_SHADOWING")
class ReadAloudService : Service() {
    class MyBinder : Binder(){
        fun getService(): ReadAloudService {
            return ReadAloudService()
        }
    }

    private  var TAG : String = "ReadAloudService"
    private var mContext  : Context? = null                      //上下文
    private var pitch : Float = 1.2f                         //语音语调
    private var speedRate : Float = 1.0f                     //语速
    private  var readText = " "                                       //读出的文本
    private  var tts: TextToSpeech? = null                            //系统播报
    private  var sharedPreferences: SharedPreferences? = null        //数据存储
    private var mPlayer: MediaPlayer? = MediaPlayer()
    /*--百度播报参数--*/
    private var synthesizer: Synthesizer? = null
    /**
     * Passed into every SpeechConfig that getInitConfig builds.
     */
    private  var ttsMode: TtsMode = TtsModeConstants.MODE
    /**
     * Filled from QUtils.initBean in onCreate before initialTts runs, and handed to SpeechConfig.
     */
    var  appId = ""                                     // APPID
    var  appKey = ""                                             // APIKey
    var  secretKey = ""                                          // SecretKey
    /**
     * playIndex counts what-0 messages for the current text and playNum holds how many pieces it
     * was split into; handle compares the two to know when the whole text has been spoken.
     */
    private var playIndex = 0                                            //当前播放位置
    private var playNum = 0
    /**
     * True once initialTts has built a synthesizer and false after an exit command; a read command
     * builds a new synthesizer only while it is false.
     */
    private var playState = false                                        //当前播放状态



    /**
     * With no binder returned, clients reach the service only through the intents handled in
     * onStartCommand.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.info(TAG,"我被创建了......")
        this.mContext = this
        //初始化数据缓存
        sharedPreferences = this.getSharedPreferences("read", Context.MODE_PRIVATE)
        //打印播放速度
        LogUtils.info(TAG,"播放速度" +  speedRate )
        /*--百度配置--*/
        val baidu = QUtils.initBean!!.baidu!!
        // The two !! make onCreate throw if QUtils.initBean or its baidu part is null.
        appId = baidu.appid
        appKey = baidu.appkey
        secretKey = baidu.secretkey
        /*--初始化播报引擎--**/
        initialTts()

        //延迟一秒后获取文本
        // Only when no "read" command has brought a text meanwhile (readText keeps its initial
        // " "), else the reader would be asked for a second text while the first is spoken.
        Handler().postDelayed(Runnable {
            if (readText == " ") toGetText()
        },1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.info(TAG,"onDestroy  销毁了")
        //系统播报终止
        if (this.tts != null) {
            // shutdown after stop releases the engine, so this TextToSpeech instance cannot speak
            // again.
            tts!!.stop()
            tts!!.shutdown()

        }
        if (mPlayer != null) {
            mPlayer!!.stop()
        }
        synthesizer?.stop()
        synthesizer?.release()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart brings no intent: nothing to do until the reader hands a text.
        val type=intent?.getStringExtra("type")
        //开始读章节
        if(type=="read"){
            if(!playState){
                initialTts()
            }
            //重新绑定读取文本并去除空格
            readText = intent!!.getStringExtra("text") as String
            LogUtils.info(TAG,"获取到的播放内容： " + readText)
            readText = readText.replace(" ","")
            //读取文本
            setPlay()
        }
        //切换设置
        else if(type=="setting" && synthesizer != null){
            // Playback stops, then the current text starts again from the beginning. getSpeechParams
            // reads the preferences again, so changed settings take effect. After an exit there
            // is no synthesizer and nothing is spoken.
            synthesizer!!.stop()
            setPlay()
        }
        //退出播放
        else if(type=="exit"){
            synthesizer?.stop()
            synthesizer?.release()
            synthesizer = null
            ToastUtils.showMessage(applicationContext,"退出播放")
            // Clearing these makes the next "read" command create a new synthesizer.
            playState = false
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /*
     * 系统播报初始化监听
     */
    var toSpeech: TextToSpeech.OnInitListener = object : TextToSpeech.OnInitListener {
        // On a successful engine start this sets Chinese, warns when that language is missing or
        // unsupported, then applies pitch and speedRate and speaks readText, flushing anything
        // queued.
        override fun onInit(status: Int) {
            if (status == TextToSpeech.SUCCESS) {
                val result = tts!!.setLanguage(Locale.CHINA)
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(mContext, "数据丢失或不支持", Toast.LENGTH_SHORT).show()
                }
                if (mContext != null) {
                    tts!!.setPitch(pitch)
                    tts!!.setSpeechRate(speedRate)
                    tts!!.speak(readText, TextToSpeech.QUEUE_FLUSH, null, "UniqueID")
                }
            }
        }
    }

    /*
     * 系统播报监听事件
     */
    var utterance: UtteranceProgressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {
            //语音开始监听
            LogUtils.info(TAG,"开始播放......")
        }

        override fun onError(utteranceId: String?) {
            //朗读错误

        }

        // When a handler is registered as "shelf_cartoon", the same 2008 request that toGetText
        // sends goes to the "read" handler.
        override fun onDone(utteranceId: String?) {
            //语音结束监听
            LogUtils.info(TAG,"播放结束......")
            if (QUtils.handlers["shelf_cartoon"] != null) {
                val message = Message.obtain()
                message.what = 2008
                message.arg1 = 1
                (QUtils.handlers["read"] as Handler).sendMessage(message)
            }

        }
    }

    /**
     * Handler() binds to the looper of the thread creating the service, so handle runs there and
     * playIndex is changed from one thread.
     */
    private val mainHandler = object : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            handle(msg)
        }
    }

    /**
     * Zero means success; any other code is only logged with the method name, and playback is not
     * retried.
     */
    private fun checkResult(result: Int, method: String) {
        if (result != 0) {
            LogUtils.info("checkResult", "error code :$result method:$method")
        }
    }

    private fun getInitConfig(listener: SpeechSynthesizerListener): SpeechConfig {
        var params = getSpeechParams()
        val initConfig = SpeechConfig(appId, appKey, secretKey,
            ttsMode, params, listener)
        // AutoCheck receives the same config; on message 100 it calls check while holding the
        // AutoCheck object's lock.
        AutoCheck.getInstance(applicationContext).init(initConfig, object : Handler() {
            /*
             * 检查完成后回调
             */
            override fun handleMessage(msg: android.os.Message) {
                if (msg.what == 100) {
                    val autoCheck = msg.obj as AutoCheck
                    synchronized(autoCheck) {
                        autoCheck.check()
                    }
                }
            }
        })
        return initConfig
    }

    /**
     * 为Speech初始化配置
     *
     * @return 参数Map
     */
    private fun getSpeechParams(): Map<String, String> {
        // Each value is the stored Int as a string; with nothing saved the speaker is "3" and
        // volume, speed and pitch are "5".
        val params = HashMap<String, String>()
        params[SpeechSynthesizer.PARAM_SPEAKER] = getPlayState("voice_type").toString()
        params[SpeechSynthesizer.PARAM_VOLUME] = getPlayState("voice_volume").toString()
        params[SpeechSynthesizer.PARAM_SPEED] = getPlayState("voice_speed").toString()
        params[SpeechSynthesizer.PARAM_PITCH] = getPlayState("voice_sound").toString()

        return params
    }

    /*
     * 初始化 Speech
     */
    private fun initialTts() {
        // getInitConfig reads the preferences here once; later changes reach the synthesizer only
        // through setParams in speak and setPlay.
        LoggerProxy.printable(true) // 日志打印在logcat中
        val initConfig = getInitConfig(HandlerSpeechListener(mainHandler))
        synthesizer = BaiduSynthesizer(this, initConfig, null)
        playState = true
    }



    private fun speak() {
        var params = getSpeechParams()
        LogUtils.info(TAG,"播放参数："+params)
        // A fresh map is read from preferences, so a setting saved since the last text applies to
        // this one.
        synthesizer!!.setParams(getSpeechParams())
        var result = synthesizer!!.speak(this.readText)
        checkResult(result, "speak")


    }


    /**
     * 获取各项配置参数，实现动态配置
     * @param key
     */
    fun getPlayState(key: String): Int {
        // voice_type falls back to 3, every other key to 5.
        return if(key=="voice_type"){
            sharedPreferences!!.getInt(key,3)
        }else{
            sharedPreferences!!.getInt(key, 5)
        }
    }

    /**
     * 接受语音播报的消息
     * @param msg
     */
    fun handle(msg: android.os.Message) {
        // Messages other than what 0 are ignored. For a text split into 4 pieces, the fourth
        // what-0 message makes playIndex 4, equal to playNum, and the next text is requested.
        if (msg.what == 0){
            LogUtils.info(TAG,"播放结束.......")
            playIndex++
            LogUtils.info(TAG,"当前播放位置："+ playIndex + "    -------  " + playNum)
            if(playIndex == playNum){
                toGetText()
            }
        }
    }

    /**
     * 进行语音播报
     */
    @Suppress("DEPRECATION")
    fun setPlay(){
       // An empty text is skipped and the reader is asked for the next one at once.
       if(readText != ""){
           playIndex = 0
           /*--判断是否走队列--*/

           if(readText.length < 45){
               playNum = 1
               speak()
           }else{
               val textSea : MutableList< Pair<String,String> > = arrayListOf()
               // Kotlin split keeps trailing empty pieces: "甲，乙，" gives "甲", "乙" and "", so
               // playNum is 3.
               val textArr = readText.split("，")
               playNum = textArr.size
               LogUtils.info(TAG,"当前分割行数：$playNum")
               for (i in textArr.indices) {
                   // Each piece gets the utterance id "a" plus its index: "a0", "a1" and so on.
                   textSea.add(Pair(textArr[i], "a"+i))
               }
               /*--判断合成器是否已初始化--*/
               getSpeechParams()
               // Rebuilds the synthesizer when an exit has cleared it.
               if(synthesizer === null){
                   initialTts()
               }
               synthesizer!!.setParams(getSpeechParams())
               val result: Int = synthesizer!!.batchSpeak(textSea)
               checkResult(result, "batchSpeak")
           }

       }else{
           toGetText()
       }
    }

    /**
     * Saved with apply, which writes to disk in the background; the value is stored as a Float.
     */
    fun setPlayState(key: String, value: Float ){
        val editor = sharedPreferences!!.edit()
        editor.putFloat(key,value)
        editor.apply()
    }

    fun toGetText() {
        // When no handler is registered as "read", nothing is sent and reading stops after the
        // current text.
        if (QUtils.handlers["read"] != null) {
            val message = Message.obtain()
            message.what = 2008
            message.arg1 = 1
            (QUtils.handlers["read"] as Handler).sendMessage(message)
        }
    }

}
