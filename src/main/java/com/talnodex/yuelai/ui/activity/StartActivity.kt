/*
 * Startup screen that prepares shared request and user state before opening MainActivity. onCreate
 * records the debug flag and the channel meta-data, and routes any Umeng link in the intent to
 * umlinkAdapter, which stores inviter and agent ids in RequestBean. It then runs initData at once
 * if every listed permission is already granted; otherwise it requests the missing ones, and the
 * result callback sets RequestBean.deviceId before calling initData. initData fetches the server
 * config and always ends in toMain3S, whose countdown calls getUserInfo, and every branch of
 * getUserInfo ends in toMain. State is passed along through static fields on QUtils, RequestBean
 * and CatchUtils, not through return values.
 */
package com.talnodex.yuelai.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.InitBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.RequestBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class StartActivity : BaseActivity() {
    private val TAG = StartActivity::class.java.simpleName
    var zj_adId: String? = null
    private var adClick = false
    var mHandler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // Debug logging is on only when the APK has the FLAG_DEBUGGABLE bit set.
        LogUtils.isDebug = (mActivity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        MobclickLink.handleUMLinkURI(mActivity, intent.data, umlinkAdapter)
        try {
            val appInfo = packageManager
                    .getApplicationInfo(mActivity.packageName,
                            PackageManager.GET_META_DATA)
            // If the key is absent, toString() on the null value stores the text "null". If
            // metaData itself is missing, the exception is swallowed and clientId keeps its
            // earlier value.
            val aChannel = appInfo.metaData["UMENG_CHANNEL"].toString()
            RequestBean.clientId = "" + aChannel
        } catch (e: Exception) {
        }
        val requests = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        val denied = ArrayList<String>()
        // 遍历每个申请的权限，把没有通过的权限放在集合中
        for (permission in requests) {
            // 判断当前Activity是否已经获得了该权限
            if (ContextCompat.checkSelfPermission(this@StartActivity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission)
            }
        }
        if (denied.size == 0) {
            initData()
        } else {
            val permissions: Array<String> = denied.toTypedArray()
            // The request code and the grant results are not checked in
            // onRequestPermissionsResult, so startup goes on whether or not the user allows the
            // permissions.
            ActivityCompat.requestPermissions(this@StartActivity,
                    permissions, 123)
        }

    }

    private fun showStatus(string: String) {
    }


    var umlinkAdapter: UMLinkListener = object : UMLinkListener {
        override fun onLink(path: String, query_params: HashMap<String, String>) {
            println("onLink邀请： ")
            if (path.isNotEmpty()) {
                println(path + "邀请..1.." + query_params)
            }

            // Link parameters are stored only when inviterId is present; agentid on its own is
            // ignored.
            if (query_params.isEmpty() || query_params["inviterId"] == null) {
                return
            }

            if (query_params["inviterId"] != null) {
                RequestBean.inviterId = query_params["inviterId"].toString()
            }
            if (query_params["agentid"] != null) {
                RequestBean.agentId = query_params["agentid"].toString()
            }
        }

        override fun onInstall(install_params: HashMap<String, String>, uri: Uri) {
            println(install_params.size.toString() + "  ---  " + uri + "  onInstall邀请： " + install_params.toString())
            for ((key, value) in install_params.entries) {
                println("${key}安装参数： $value")
            }

            if (install_params.isEmpty() && uri.toString().length == 0) {
                return
            }
            if (install_params.isEmpty() == false) {
                println("邀请..2.." + install_params)
            }
            // A non-empty install uri is passed back to handleUMLinkURI with this same listener,
            // so its parameters arrive through onLink.
            if (uri.toString().length == 0) {
                return
            }
            MobclickLink.handleUMLinkURI(UMSLEnvelopeBuild.mContext, uri, this)
        }

        override fun onError(error: String?) {
            println("onInstall邀请： $error")
        }
    }

    /**
     * Only stamps fetchSplashADTime with the current time.
     */
    private fun fetchSplashAD() {
        fetchSplashADTime = System.currentTimeMillis()
    }

    protected override fun getStateView(): View? {
        return null
    }

    protected override fun click(v: View?, arg: Int) {}

    override fun onResume() {
        // app_state stays false while this screen is in front; toMain sets it to true.
        QUtils.app_state = false
        super.onResume()
        if (adClick) {
            toMain()
        }

    }

    var fetchSplashADTime: Long = 0
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        setAppPhoneId()
    }

    /**
     * Without READ_PHONE_STATE the device id comes from QUtils.getMac. With it, QUtils.getIMEI is
     * used, and if that throws, deviceId keeps its earlier value. Either way initData runs next.
     */
    fun setAppPhoneId() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            RequestBean.deviceId = QUtils.getMac(mActivity)

        } else {
            try {
                //注意开启权限
                RequestBean.deviceId = QUtils.getIMEI(mActivity)

            } catch (e: java.lang.Exception) {

            }

        }
        initData()
    }

    private fun initData() {
        val user: User = CatchUtils.getUser()
        // A cached user with a non-empty token becomes the current user before the init request,
        // so that request can go out as that user.
        if (user.token.isNotEmpty()) {
            QUtils.user = user
        }
        val impl = RClient.getImpl(this, false)
        impl.init(RequestBean().map, object : ResponseCallBack<InitBean> {
            override fun success(resultBean: InitBean?) {
                if (resultBean == null) {
                    // A null body or a failed request still goes on to MainActivity after the
                    // countdown, just without storing a config.
                    toMain3S()
                    return
                }
                QUtils.initBean = resultBean
                QUtils.mModuleSwitch = resultBean.open
                CatchUtils.setAppConfig(resultBean)
                // Umeng statistics are set up only when the stored config has a statsAppKey. The
                // key is read back from CatchUtils after setAppConfig, not from resultBean.
                if (CatchUtils.getAppConfig().statsAppKey != null) {
                    UMConfigure.init(mActivity, CatchUtils.getAppConfig().statsAppKey, null, UMConfigure.DEVICE_TYPE_PHONE, null)
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

                }
                toMain3S()
            }

            override fun fail(msg: String?) {
                toMain3S()
            }
        })

    }

    /**
     * Emits 3, 2, 1, 0 with a one-second sleep after each value. The sleep runs on the scheduler
     * from Schedulers.io(), not the main thread. Only 0 triggers getUserInfo, about 3 seconds after
     * the call.
     */
    fun toMain3S() {
        // 每秒倒数一次，从 3 数到 0
        Observable.create<Int> { emitter ->
            for (r in 3 downTo 0) {
                emitter.onNext(r)
                Thread.sleep(1000)
            }
            emitter.onComplete()

        }
                .subscribeOn(
                        Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
            override fun accept(integer: Int) {
                if (integer != null && integer == 0) getUserInfo()
            }

        })
    }

    private fun getUserInfo() {
        val user = CatchUtils.getUser()
        // With no cached token, MainActivity opens as a guest and no request is sent.
        if (user.token.isEmpty()) {
            toMain()
            return
        }
        QUtils.user = user
        RClient.getImpl(mActivity, false).userInfo(LinkedHashMap(), object : ResponseCallBack<User> {
            override fun fail(msg: String?) {
                toMain()
            }

            override fun success(resultBean: User?) {
                // The userInfo response replaces QUtils.user entirely, so token and uid are read
                // from the cached user first and put back afterwards. The icon is then loaded from
                // the local cache by the new user's id.
                val token = QUtils.user.token
                val uid = QUtils.user.uid
                if (resultBean == null) {
                    toMain()
                    return
                }
                QUtils.user = resultBean
                QUtils.user.token = token
                QUtils.user.uid = uid
                QUtils.user.isLogin = true
                QUtils.user.icon = CatchUtils.getIconOfUser(QUtils.user.id)
                toMain()
            }
        })
    }

    /**
     * Sets app_state to true and clears the root layout before finishing, after MainActivity has
     * been started.
     */
    private fun toMain() {
        QUtils.app_state = true
        startActivity(Intent(mActivity, MainActivity::class.java))
        findViewById<FrameLayout>(R.id.start_root).removeAllViews()
        this@StartActivity.finish()
    }

    private fun jump() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun show() {
        toMain()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) fetchSplashAD()

    }

    /**
     * Restores the cached user the same way initData does, and refreshes the profile only when
     * that user has vip equal to 1.
     */
    private fun loadSplashAd() {
        val user: User
        user = CatchUtils.getUser()
        if (user.token.isNotEmpty()) {
            QUtils.user = user
        }
        if (QUtils.user.vip == 1) {
            getUserInfo()
        }
    }



}
