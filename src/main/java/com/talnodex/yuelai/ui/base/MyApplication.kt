/*
 * Application entry point that stores itself in instance and then initializes the screen, tool,
 * config, reading and database helpers. Statistics start only if the config has a non-empty key.
 * It selects the Exo player and cache managers and loads the score typeface. A
 * foreground/background listener records when the app goes to the background. When the app returns
 * after more than 600 seconds, it sets QUtils.app_state, which BaseActivity.onResume consumes.
 */
package com.talnodex.yuelai.ui.base

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import com.talnodex.yuelai.read.bean.ReadConfig
import com.talnodex.yuelai.utils.AppFrontBackHelper
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.Date
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager

class MyApplication : Application() {
    /**
     * Loaded from the assets in onCreate; reading it before then throws.
     */
    lateinit var scoreTypeFace: Typeface;

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }


    override fun onCreate() {
        super.onCreate()
        // Assigned before the init calls below, so they can already reach MyApplication.instance.
        instance = this

        //初始化屏幕大小
        ScreenUtils.init(this)
        //初始化工具
        QUtils.init(this)
        //初始化配置文件
        CatchUtils.init(this);
        //初始化阅读配置类
        ReadConfig.init(this)
        //初始化数据库服务
        SqlDataUtils.init(this);

        // Depends on CatchUtils.init having run above, because the key is read from its app
        // config.
        if(CatchUtils.getAppConfig().statsAppKey !=""){
            //只有有KEY的时候才进行初始化
            UMConfigure.setLogEnabled(true)
            UMConfigure.init(this, CatchUtils.getAppConfig().statsAppKey, null, UMConfigure.DEVICE_TYPE_PHONE,null)
            System.out.println("友盟初始化KEY: "+ CatchUtils.getAppConfig().statsAppKey)
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        }



        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java);
        CacheFactory.setCacheManager(ExoPlayerCacheManager::class.java);
        //获取字体
        scoreTypeFace  = Typeface.createFromAsset(assets,"din_condensed_bold.ttf")


        AppFrontBackHelper().register(this, object : AppFrontBackHelper.OnAppStatusListener {

            override fun onFront() { //在前台
                val now = Date()
                // Time in whole seconds, the same unit that onBack stores in app_back_time.
                var cur_time = now.time/1000
                // For example, going to the background at 1000 and returning at 1601 gives 601,
                // which sets the flag; returning at 1600 gives exactly 600 and does not.
                if(cur_time - QUtils.app_back_time > 600)QUtils.app_state = true
            }

            override fun onBack() {//在后台
                QUtils.app_back_time = Date().time/1000
            }
        })



    }


    companion object {
        lateinit var instance: MyApplication
            private set
    }
}
