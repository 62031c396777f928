/*
 * Hosts three BaseFragment tabs (FragmentShelf, FragmentFind, FragmentMine) in one container and
 * switches between them by hiding all three and showing one, chosen by a radio group. onCreate
 * sets the layout, builds the tabs, asks for missing permissions and posts delayed work on
 * handlers: a network warning, deep-link handling through MobclickLink, and hiding the read-record
 * bar. Depending on the QUtils.mModuleSwitch flags it also fetches book, comic and video site
 * rules into CatchUtils and SqlDataUtils. Message codes arriving in dealMessage start APK
 * installs, finish the activity, restart CatchService and show the update dialog. The back key
 * needs two presses within two seconds to exit, and keys are ignored while a forced update is
 * pending.
 */
package com.talnodex.yuelai.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.Book
import com.talnodex.yuelai.bean.UpdateBean
import com.talnodex.yuelai.bean.WebSiteBean
import com.talnodex.yuelai.bean.WebsiteRuleBean
import com.talnodex.yuelai.comic.ui.ComicReadActivity
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.RequestBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.read.ui.BookReadActivity
import com.talnodex.yuelai.services.CatchService
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.fragment.FragmentFind
import com.talnodex.yuelai.ui.fragment.FragmentMine
import com.talnodex.yuelai.ui.fragment.FragmentShelf
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.ui.view.UpdateDialog
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.NetWorkUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.StatusBarUtils
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener
import java.io.File

class MainActivity : BaseActivity() {
    /**
     * Index order matters: onCheckedChanged maps rb_home to 2, rb_find to 1 and any other button
     * to 0.
     */
    private val listFragment = arrayListOf<BaseFragment>(
        FragmentShelf(),
        FragmentFind(),
        FragmentMine()
    )
    private var position = -1
    private var isContinue = true
    /**
     * Bound to the main looper, so the delayed runnables posted from onCreate and dealMessage run
     * on the UI thread and may touch views.
     */
    private var mHandler = Handler(Looper.getMainLooper())
    private val mainDealMessageRunnable = Runnable { }
    private var readBook: Book? = null
    /**
     * Any value other than 1 or 2 makes the record_read click do nothing.
     */
    private var endReadType = 0 //1小说 2漫画
    /**
     * All three tabs are added to the same container in one transaction and hidden before commit,
     * so none is visible until showFragment runs; initView triggers that by checking a radio
     * button.
     */
    private fun addFragment() {
        var transaction = supportFragmentManager.beginTransaction()
        // Tabs the system restored (after a rotation) give way to the new ones.
        for (f in supportFragmentManager.fragments) if (f is BaseFragment) transaction.remove(f)
        for (i in listFragment.indices) {
            transaction.add(R.id.main_fragment, listFragment[i]);
        }
        hideFragment(transaction)
        transaction.commit()
    }

    /**
     * Sends an empty parameter map. On success, the rule list is stored under "book" and each
     * entry is copied into a WebSiteBean for SqlDataUtils.addWebsite; failures are ignored.
     */
    private fun getBookRuleData() {
        var paramsMap: MutableMap<String, Any> = mutableMapOf()
        RClient.getImpl(mActivity).getWebRule(paramsMap,
            object : ResponseCallBack<BaseBean<WebsiteRuleBean>> {
                override fun success(resultBean: BaseBean<WebsiteRuleBean>?) {
                    // A null result or list throws here and is only logged, so the callback goes
                    // on to the loop below.
                    try {
                        CatchUtils.setAppRule("book", resultBean!!.list!!)
                    } catch (e: Exception) {
                        LogUtils.log("fragmentFindBook", "报错信息" + e)
                    }
                    // The elvis return leaves the callback when the result or list is null, so no
                    // site is written.
                    for (sf in resultBean?.list ?: return) {
                        val wt = WebSiteBean()
                        // The rule id is widened to Long for WebSiteBean.
                        wt.id = sf.id.toLong()
                        wt.web_name = sf.name
                        wt.web_url = sf.url
                        wt.web_state = sf.init
                        wt.web_score = sf.star
                        SqlDataUtils.addWebsite(wt)
                    }

                }

                override fun fail(msg: String?) {}
            })
    }

    /**
     * Same flow as getBookRuleData under the "comic" key, except the null check returns before
     * setAppRule, so a null list stores nothing at all.
     */
    private fun getComicRuleData() {
        var paramsMap: MutableMap<String, Any> = mutableMapOf()
        RClient.getImpl(mActivity).getComicRule(paramsMap,
            object : ResponseCallBack<BaseBean<WebsiteRuleBean>> {
                override fun success(resultBean: BaseBean<WebsiteRuleBean>?) {
                    CatchUtils.setAppRule("comic", resultBean?.list ?: return)
                    for (sf in resultBean?.list!!) {
                        val wt = WebSiteBean()
                        wt.id = sf.id.toLong()
                        wt.web_name = sf.name
                        wt.web_url = sf.url
                        wt.web_state = sf.init
                        wt.web_score = sf.star
                        SqlDataUtils.addWebsite(wt)
                    }
                }

                override fun fail(msg: String?) {}
            })
    }

    /**
     * Same flow as getComicRuleData, storing rules under the "video" key.
     */
    private fun getVideoRuleData() {
        var paramsMap: MutableMap<String, Any> = mutableMapOf()
        RClient.getImpl(mActivity).getVideoRule(paramsMap,
            object : ResponseCallBack<BaseBean<WebsiteRuleBean>> {
                override fun success(resultBean: BaseBean<WebsiteRuleBean>?) {
                    CatchUtils.setAppRule("video", resultBean?.list ?: return)
                    for (sf in resultBean?.list!!) {
                        val wt = WebSiteBean()
                        wt.id = sf.id.toLong()
                        wt.web_name = sf.name
                        wt.web_url = sf.url
                        wt.web_state = sf.init
                        wt.web_score = sf.star
                        SqlDataUtils.addWebsite(wt)
                    }
                }

                override fun fail(msg: String?) {}
            })
    }

    /**
     * Only adds hide operations to the caller's transaction; the caller must commit.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        for (i in listFragment.indices) {
            if (listFragment[i] != null) {
                transaction.hide(listFragment[i]);
            }
        }
    }

    /**
     * record_close hides the read-record bar. record_read opens a reader only when readBook has a
     * chapter list.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.record_close -> {
                val rl: ViewGroup = findViewById<ConstraintLayout>(R.id.read_record_layout)
                rl.visibility = View.GONE
            }
            R.id.record_read -> {
                if (readBook?.listChapter != null) {
                    var intent: Intent? = null
                    // With endReadType 1 the whole Book goes in the "book" extra. With 2 the comic
                    // reader instead gets the id, chapterId and chapter_page as three separate
                    // extras.
                    if (endReadType == 1) {
                        intent = Intent(mActivity, BookReadActivity::class.java)
                        intent.putExtra("book", readBook)
                    } else if (endReadType == 2) {
                        intent = Intent(mActivity, ComicReadActivity::class.java)
                        intent.putExtra("comic", readBook!!.id)
                        intent.putExtra("chapterId", readBook!!.chapterId)
                        intent.putExtra("index", readBook!!.chapter_page)
                    }
                    // The intent stays null for any other type, so nothing is launched.
                    intent?.let { startActivity(it) }
                }
            }
        }
    }

    private var updateDialog: UpdateDialog? = null
    /**
     * 1012 installs the APK whose path QUtils.getApkPath returns, but only when that path is not
     * null. 1013 finishes the activity.
     */
    override fun dealMessage(msg: Message) {
        when (msg.what) {
            1012 -> {
                val uf = QUtils.getApkPath(mActivity)
                if (uf != null) {
                    installApkO(mActivity, uf)
                }
            }
            1013 -> {
                finish()
            }
            3007 -> {
                // Only arg2 == 2 acts: the service is stopped and then started again, so it
                // restarts with msg.obj's text as "name".
                if (msg.arg2 == 2) {
                    val stopIntent = Intent(mActivity, CatchService::class.java)
                    stopService(stopIntent)

                    val startIntent = Intent(mActivity, CatchService::class.java)
                    startIntent.putExtra("name", msg.obj.toString())
                    startService(startIntent)

                    mHandler.postDelayed(mainDealMessageRunnable, 10 * 1000)
                }
            }
            // Sent from onCreate when initBean carries an updateBean. The dialog appears two
            // seconds later.
            2000 -> {
                if (QUtils.initBean!!.updateBean != null) {
                    mHandler.postDelayed(object : Runnable {
                        override fun run() {
                            showUpdateWindow(QUtils.initBean?.updateBean!!)
                        }
                    }, 2000)
                }
            }
        }
    }


    companion object {
        /**
         * Request code for the unknown-sources settings screen, matched again in onActivityResult.
         */
        private const val REQUEST_INSTALL = 200
    }

    /**
     * 安装apk
     */
    private fun installApk(context: Context, downloadApk: String) {
        val install = Intent(Intent.ACTION_VIEW)
        val apkFile = File(downloadApk)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val apkUri = FileProvider.getUriForFile(
                context,

                packageName + ".provider",
                apkFile
            )

            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            install.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            install.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(install)
    }

    /**
     * From Android O on, installing needs the user's permission for unknown sources. When it is
     * missing, the settings screen opens and onActivityResult retries the install after it
     * returns.
     */
    private fun installApkO(context: Context, downloadApkPath: String) {
        //先判断手机是否有安装未知来源应用的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val haveInstallPermission = packageManager.canRequestPackageInstalls()
            if (haveInstallPermission) {
                installApk(context, downloadApkPath)
            } else {
                //去设置页面授权
                startInstallPermissionSettingActivity()
            }
        } else {
            installApk(context, downloadApkPath)
        }
    }

    /**
     * The dialog appears only when isUpdate is 2; a forced update makes it non-cancelable.
     */
    private fun showUpdateWindow(model: UpdateBean) {
        val force = model.isForce()
        val isUpdate = model.isUpdate == 2
        if (isUpdate) {
            updateDialog = UpdateDialog(mActivity, model)
            updateDialog?.setCancelable(!force)
            updateDialog!!.showDialog()
        }
    }

    /**
     * 跳转到权限设置界面
     */
    private fun startInstallPermissionSettingActivity() {
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:" + packageName)
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The result arrives in onActivityResult with REQUEST_INSTALL.
        startActivityForResult(intent, REQUEST_INSTALL)
    }

    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private var mExitTime: Long = 0

    /**
     * Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 is 1500 ms
     * later, which is within 2000, so the activity finishes; at 12500 the toast would show again
     * and the time would reset.
     */
    fun exit() {
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            mExitTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later calls to getIntent see the new link data.
        setIntent(intent)
        MobclickLink.handleUMLinkURI(this, intent?.data, umlinkAdapter)
        // Install parameters are fetched two seconds after the link URI is handled.
        handler.postDelayed(object : java.lang.Runnable {
            override fun run() {
                MobclickLink.getInstallParams(this@MainActivity, umlinkAdapter)
            }
        }, 2000)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While an update is both forced (force 2) and pending (isUpdate 2), every key returns
        // false before exit or super sees it, so back cannot leave the screen.
        if (QUtils.initBean?.updateBean?.force == 2 && QUtils.initBean?.updateBean?.isUpdate == 2) {
            return false
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first event of a held key counts, so holding back does not trigger both
            // presses of exit.
            if (event!!.repeatCount == 0) {
                exit()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    /**
     * Collects the listed permissions that are not yet granted and requests them with code 123
     * only if at least one is missing. addFragment must run before the radio group is checked,
     * because checking fires the listener that shows a tab.
     */
    fun initView() {
        val permission = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val mPermissionList: MutableList<String> = ArrayList()
        for (element in permission) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    element
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                //进入到这里代表没有权限.
                mPermissionList.add(element)
            }

        }
        StatusBarUtils.initStatusBar(mActivity)
        addFragment()
        if (mPermissionList.size != 0) {
            ActivityCompat.requestPermissions(
                this,
                mPermissionList.toTypedArray()
                , 123
            )
        }
        findViewById<RadioGroup>(R.id.layout_rg)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, i: Int) {
                    // Example: rb_home gives index 2, shows listFragment[2] and sends 1007 to the
                    // handler registered as "mine", if there is one; rb_find gives 1; any other id
                    // gives 0.
                    var index = 0
                    when (i) {
                        R.id.rb_home -> {
                            index = 2
                        }
                        R.id.rb_find -> {
                            index = 1
                        }
                    }

                    showFragment(listFragment[index])
                    when (index) {
                        2 -> {
                            if (QUtils.handlers["mine"] != null) {
                                (QUtils.handlers["mine"] as Handler).sendEmptyMessage(
                                    1007
                                )
                            }
                        }

                    }
                }
            })

        // Programmatically checking the group's second child fires the listener above, which
        // selects the first visible tab.
        findViewById<RadioGroup>(R.id.layout_rg).check(
            findViewById<RadioGroup>(R.id.layout_rg).getChildAt(1).id
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode 3005 is tested before any request code, so it wins whatever request produced
        // it. Request 2003 then notifies "shelf_book".
        if (resultCode == 3005) {
            (QUtils.handlers["shelf_cartoon"] as Handler).sendEmptyMessage(
                3003
            )
        } else if (requestCode == 2003) {
            (QUtils.handlers["shelf_book"] as Handler).sendEmptyMessage(
                1000
            )
        } else if (requestCode == REQUEST_INSTALL) {

            //再次判断是否获得了安装未知应用的权限
            val haveInstallPermission = packageManager.canRequestPackageInstalls()
            if (haveInstallPermission) {
                installApkO(this, QUtils.getApkPath(mActivity))
            }
        }
    }

    /**
     * onCreate looks up QUtils.handlers["main"] under this same key to send message 2000.
     */
    override fun addHandler(): String {
        return "main"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, which looks up views by id.
        setContentView(R.layout.activity_main)
        if (!NetWorkUtils.isNetworkConnected(mActivity)) {
            // The warning appears two seconds after launch when no network is connected; the
            // confirm click does nothing.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    GetDialog.commonConfirmPop(mActivity, "网络异常", "不开启网络，软件无法正常使用！",
                        object : GetDialog.OnClick {
                            override fun click(position: Int) {}
                        })
                }
            }, 2000)
        }
        initView()

        if (QUtils.initBean?.updateBean != null) {
            (QUtils.handlers["main"] as Handler).sendEmptyMessage(
                2000
            )
        }

        //免安装跳转
        Handler().postDelayed(object : java.lang.Runnable {
            override fun run() {
                MobclickLink.handleUMLinkURI(mActivity, intent.data, umlinkAdapter)
                MobclickLink.getInstallParams(this@MainActivity, umlinkAdapter)
            }
        }, 2000)
        // The read-record bar hides itself after one minute if it was not closed.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                val rl: ViewGroup = findViewById<ConstraintLayout>(R.id.read_record_layout)
                rl.visibility = View.GONE
            }
        }, 60 * 1000)


        mHandler.postDelayed(object : Runnable {
            override fun run() {
                MobclickLink.getInstallParams(this@MainActivity, umlinkAdapter)
            }
        }, 2000)


        // Each module flag equal to 1 starts its own rule fetch; they run independently and their
        // order of completion is not fixed.
        if (QUtils.mModuleSwitch != null) {
            if (QUtils.mModuleSwitch!!.book == 1) {
                getBookRuleData()
            }
            if (QUtils.mModuleSwitch!!.comic == 1) {
                getComicRuleData()
            }
            if (QUtils.mModuleSwitch!!.vod == 1) {
                getVideoRuleData()
            }
            QUtils.mModuleSwitch!!.music
        }
    }

    /**
     * onLink stores inviterId, and agentid when present, into RequestBean. Nothing is stored
     * unless inviterId is present, even when agentid is.
     */
    var umlinkAdapter: UMLinkListener = object : UMLinkListener {
        override fun onLink(path: String, query_params: HashMap<String, String>) {
            println(path + "邀请..1.." + query_params)
            path.length
            if (query_params.isNotEmpty() && query_params["inviterId"] != null) {
                if (query_params["inviterId"] != null) {
                    RequestBean.inviterId = query_params["inviterId"]
                }
                if (query_params["agentid"] != null) {
                    RequestBean.agentId = query_params["agentid"]
                }
            }
        }

        override fun onError(error: String?) {
        }

        // Returns when both the parameters and the URI are empty. A non-empty URI is passed back
        // to handleUMLinkURI with this listener, so its parameters arrive in onLink.
        override fun onInstall(install_params: HashMap<String, String>, uri: Uri) {
            if (install_params.isEmpty() && uri.toString().isEmpty()) {
                return
            }
            if (install_params.isNotEmpty()) {
                println("邀请..2..$install_params")
            }
            if (uri.toString().isNotEmpty()) {
                MobclickLink.handleUMLinkURI(UMSLEnvelopeBuild.mContext, uri, this)
            }
        }
    }

    /**
     * Without READ_PHONE_STATE the device id comes from QUtils.getMac. With it, getIMEI is used,
     * and if that throws, deviceId keeps its previous value.
     */
    fun setAppPhoneId() {
        if (ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            RequestBean.deviceId = QUtils.getMac(mActivity)
        } else {
            try {
                RequestBean.deviceId = QUtils.getIMEI(mActivity)
            } catch (e: java.lang.Exception) {
            }
        }
    }


    /**
     * Hiding every tab and showing one in the same transaction leaves exactly one tab visible. A
     * null fragment throws.
     */
    fun showFragment(fragment: Fragment?) {
        var fragmentManager = supportFragmentManager
        var transaction = fragmentManager.beginTransaction()
        hideFragment(transaction)
        transaction.show(fragment!!)
        transaction.commit()
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (updateDialog != null && updateDialog!!.isShowing) {
            updateDialog?.dismiss()
        }


        super.onDestroy()
    }
}
