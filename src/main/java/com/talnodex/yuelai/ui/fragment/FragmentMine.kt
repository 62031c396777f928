/*
 * Drives the profile tab: initView sizes the avatar, bolds the row labels, attaches MyClick
 * listeners and ties the switch to CatchUtils.readModel. setData draws a logged-in or logged-out
 * header from the global QUtils.user. initData draws that first, then adopts a cached user that
 * has a token and refreshes it through getUserInfo, which redraws on success. click dispatches by
 * view id to activities, dialogs or an external deep link. Login and profile screens are started
 * for a result, so onActivityResult can rebuild the view and refetch the user.
 */
package com.talnodex.yuelai.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.kyleduo.switchbutton.SwitchButton
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.UpdateBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.activity.FeedbackEditActivity
import com.talnodex.yuelai.ui.activity.H5WebView
import com.talnodex.yuelai.ui.activity.InviteFriendsActivity
import com.talnodex.yuelai.ui.activity.LoginActivity
import com.talnodex.yuelai.ui.activity.NewWebView
import com.talnodex.yuelai.ui.activity.UserInfoActivity
import com.talnodex.yuelai.ui.adapter.MineAdapter
import com.talnodex.yuelai.ui.base.BaseFragment
import com.talnodex.yuelai.ui.view.DrawableCenterTextView
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.ui.view.UpdateDialog
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.FontUtils
import com.talnodex.yuelai.utils.GlideUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import java.util.Objects

class FragmentMine : BaseFragment() {
    /**
     * Posts an empty parameter map. On success it swaps the server's user into QUtils.user, which
     * needs QUtils.user to be already set because its token and uid are read first.
     */
    private fun getUserInfo() {
        RClient.getImpl(this.requireContext(), false).userInfo(
            LinkedHashMap<String, Any>(),
            object :
                ResponseCallBack<User> {
                public override fun success(resultBean: User?) {
                    // Token and uid are saved before the swap and copied back afterwards, so the
                    // session survives even though the response object replaces the whole user.
                    val token = QUtils.user!!.token
                    val uid = QUtils.user!!.uid
                    // A null body leaves the existing user and the screen unchanged.
                    if (Objects.isNull(resultBean)) {
                        return
                    }
                    QUtils.user = resultBean!!
                    QUtils.user!!.token = (token)
                    QUtils.user!!.uid = (uid)
                    // Marked logged in locally so that setData takes its logged-in branch.
                    QUtils.user!!.isLogin = true
                    // The avatar index comes from the local cache keyed by user id, not from the
                    // response.
                    QUtils.user!!.icon = CatchUtils.getIconOfUser(QUtils.user!!.id)
                    setData()
                    // Only a handler registered under "shelf_book" is told, with what 1000, that
                    // the user was refreshed.
                    if (Objects.nonNull(QUtils.handlers["shelf_book"])) {
                        (QUtils.handlers["shelf_book"] as Handler).sendEmptyMessage(1000)
                    }
                }

                // Failures are ignored, so the header keeps whatever setData last drew.
                public override fun fail(msg: String?) {
                }
            })
    }

    private var settingList: MutableList<SettingOption>? = null

    /**
     * 更新弹框
     */
    private var updateDialog: UpdateDialog? = null

    private var mAdapter: MineAdapter? = null

    override fun initView(rootView: View) {
        super.initView(rootView)
        //设置头像大小
        val mineIconLayout =
            rootView.findViewById<ImageView>(R.id.fragmentMine_iv_icon).layoutParams as ConstraintLayout.LayoutParams
        // The avatar is square at 19% of screen width. For example, 1080 px gives 205.2, which
        // toInt truncates to 205.
        mineIconLayout.height = (ScreenUtils.getDmWidth() * 0.19f).toInt()
        mineIconLayout.width = (ScreenUtils.getDmWidth() * 0.19f).toInt()
        val tvName = rootView.findViewById<TextView>(R.id.fragmentMine_tv_name)
        FontUtils.setTextBold(tvName)
        val recordLine = rootView.findViewById<TextView>(R.id.tv_record)
        FontUtils.setTextBold(recordLine)
        val feedbackLine = rootView.findViewById<TextView>(R.id.tv_feedback)
        FontUtils.setTextBold(feedbackLine)
        val tvCleanUpCache = rootView.findViewById<TextView>(R.id.tv_clean_up_cache)
        FontUtils.setTextBold(tvCleanUpCache)
        val tvDisclaimers = rootView.findViewById<TextView>(R.id.tv_disclaimers)
        FontUtils.setTextBold(tvDisclaimers)
        val tvDownload = rootView.findViewById<TextView>(R.id.tv_download)
        FontUtils.setTextBold(tvDownload)
        val switchButton = rootView.findViewById<SwitchButton>(R.id.sw_button)
        FontUtils.setTextBold(switchButton)
        val tvPurification = rootView.findViewById<TextView>(R.id.tv_purification)
        FontUtils.setTextBold(tvPurification)
        // Each view gets its own MyClick instance.
        rootView.findViewById<ImageView>(R.id.fragmentMine_iv_icon)
            .setOnClickListener(MyClick())
        rootView.findViewById<ConstraintLayout>(R.id.login_layout)
            .setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.tv_record)
            .setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.tv_feedback)
            .setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.tv_clean_up_cache)
            .setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.tv_disclaimers)
            .setOnClickListener(MyClick())
        rootView.findViewById<DrawableCenterTextView>(R.id.iv_invite_view)
            .setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.tv_qq)
            .setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.iv_update)
            .setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.my_money)
            .setOnClickListener(MyClick())
        rootView.findViewById<TextView>(R.id.tv_download)
            .setOnClickListener(MyClick())
        // The cache size is read once at setup and read again after a cache clear in click.
        rootView.findViewById<TextView>(R.id.tv_cache_size)
            .setText(GlideUtils.getTotalCacheSize(getContext()!!))
        // The saved state is applied before the listener is attached, so restoring it does not
        // write back to CatchUtils.
        rootView.findViewById<SwitchButton>(R.id.sw_button).isChecked =
            CatchUtils.readModel
        rootView.findViewById<SwitchButton>(R.id.sw_button)
            .setOnCheckedChangeListener { _, isChecked ->
                CatchUtils.readModel = isChecked
            }
    }

    /**
     * Mirrors which branch setData last took: true for logged in, false otherwise.
     */
    var viewState: Boolean = false

    private fun setData() {
        // The non-null assertion requires QUtils.user and its isLogin to be set before any redraw.
        if (QUtils.user?.isLogin!!) {
            viewState = true
            requireView().findViewById<TextView?>(R.id.fragmentMine_tv_name)
                .setText(QUtils.user?.tel) //设置用户手机号
            QUtils.loadImage(
                requireView().findViewById<ImageView?>(R.id.fragmentMine_iv_icon),
                User.getIconFromPosition(QUtils.user?.icon!!), CircleCrop()
            )
            requireView().findViewById<TextView?>(R.id.fragmentMine_tv_tip).visibility =
                View.GONE
            // The balance gets a unit suffix, so rmb "12.5" shows as "12.5元".
            requireView().findViewById<TextView?>(R.id.my_money).text =
                QUtils.user?.rmb + "元"
            // The balance row is only made visible here. A null txurl also differs from "", so it
            // shows the row too.
            if (QUtils.user?.txurl != "") {
                requireView().findViewById<TextView?>(R.id.my_money).visibility =
                    View.VISIBLE
            }
        } else {
            // The logged-out branch resets the avatar, name and tip, and hides the balance row.
            QUtils.loadImage(
                requireView().findViewById<ImageView?>(R.id.fragmentMine_iv_icon),
                R.mipmap.icon_default_avatar,
                CircleCrop()
            )
            requireView().findViewById<TextView>(R.id.fragmentMine_tv_name).text = "未登录"
            requireView().findViewById<TextView>(R.id.fragmentMine_tv_tip)
                .setText("登录可同步书架记录~!")
            requireView().findViewById<TextView?>(R.id.fragmentMine_tv_tip).visibility =
                View.VISIBLE
            requireView().findViewById<TextView?>(R.id.my_money).visibility =
                View.GONE
            viewState = false
        }
    }


    /**
     * The current user is drawn at once. A cached user with a token replaces it, but the screen
     * only redraws once getUserInfo succeeds.
     */
    public override fun initData() {
        setData()
        val localUser = CatchUtils.getUser()
        if (localUser.token.isNotEmpty()) {
            QUtils.user = localUser
            getUserInfo()
        }
    }

    override fun addHandler(): String {
        return "mine"
    }

    override fun getLayout(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Nothing happens unless the result is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        println("$requestCode onActivityResult 返回 $resultCode")
        if (resultCode == Activity.RESULT_OK) {
            // Code 123 comes back from login. Along with 100, it rebuilds the view and refetches
            // the user from the server.
            if (requestCode == 123 || requestCode == 100) {
                // Rerunning initView re-attaches listeners and re-reads the cache size and the
                // switch state.
                initView(rootView!!)
                getUserInfo()
            } else if (requestCode == 3003) {
                initView(rootView!!)
            } else if (requestCode == 300) {
                initView(rootView!!)
                setData()
            }
        }
    }

    override fun dealMessage(msg: Message) {
        // Message 1007 reruns the whole load through initData.
        if (msg.what == 1007) {
            initData()
        }
    }

    override fun click(v: View?, arg: Int) {
        // A tap that isFastClick rejects is dropped.
        if (!QUtils.isFastClick()) {
            return
        }
        val id = v!!.id
        // Branches that only open a screen set toClass, plus dataBundle when needed, and the
        // shared tail starts it. The other branches start their own activity or dialog.
        var dataBundle: Bundle? = null
        var toClass: Intent? = null

        when (id) {
            // The avatar and the header share one behavior. The request codes 300 and 123 match
            // the branches in onActivityResult.
            R.id.fragmentMine_iv_icon, R.id.login_layout ->                 //是否登录
                if (QUtils.user?.isLogin!!) {
                    startActivityForResult(
                        Intent(getContext(), UserInfoActivity::class.java),
                        300
                    )
                } else {
                    this.startActivityForResult(
                        Intent(this.getContext(), LoginActivity::class.java),
                        123
                    )
                }

            R.id.tv_record -> {
                toClass = Intent(
                    getActivity(),
                    FragmentReadRecord::class.java
                )
            }

            // Feedback requires login. Otherwise login is opened with 123, so a successful return
            // refetches the user.
            R.id.tv_feedback -> if (QUtils.user?.isLogin!!) {
                startActivity(
                    Intent(mActivity, FeedbackEditActivity::class.java)
                )
            } else {
                this.startActivityForResult(
                    Intent(this.getContext(), LoginActivity::class.java),
                    123
                )
            }

            R.id.tv_disclaimers -> {
                // These extras reach the web screen under the "data" key through the shared tail.
                dataBundle = Bundle()
                dataBundle.putString("title", "免责声明")
                dataBundle.putString("type", "copyright")
                toClass = Intent(
                    getActivity(),
                    NewWebView::class.java
                )
            }

            R.id.iv_update ->                 // 是否有更新弹框
                if ((QUtils.initBean!!.updateBean != null) && (QUtils.initBean!!.updateBean!!.isUpdate == 2)) {
                    // The no-argument Handler posts to the current thread's looper and shows the
                    // dialog after 1000 ms.
                    Handler().postDelayed({
                        showUpdateWindow(
                            QUtils.initBean!!.updateBean!!
                        )
                    }, 1000)
                } else {
                    ToastUtils.showMessage(mActivity!!, "已经是最新版本")
                }

            R.id.iv_invite_view -> toClass = Intent(
                getActivity(),
                InviteFriendsActivity::class.java
            )

            // The clear only runs after confirmation. The callback ignores position, clears file
            // and database caches, then re-reads the size label.
            R.id.tv_clean_up_cache -> GetDialog.titleMessageWindow(
                getActivity()!!, "清理缓存",
                "删除后本地数据将无法恢复哦，确认清理缓存吗？", null,
                object : GetDialog.OnClick {
                    override fun click(position: Int) {
                        QUtils.clearAllCache(getActivity()!!)
                        SqlDataUtils.deleteAllCache()
                        GetDialog.showMessage(getActivity()!!, "一键清理完毕")
                        rootView!!.findViewById<TextView>(R.id.tv_cache_size)
                            .setText(GlideUtils.getTotalCacheSize(getContext()!!))
                    }
                }, false
            )

            // The group key comes from the init config, which must already hold contact_qun.
            R.id.tv_qq -> joinQQGroup(
                QUtils.initBean!!.contact_qun!!.key
            )

            // With a txurl, the balance page opens with url and title bundled under "data".
            R.id.my_money -> if (QUtils.user?.txurl != "") {
                val intent1 = Intent(
                    getActivity(),
                    H5WebView::class.java
                )
                val bundle = Bundle()
                bundle.putString("url", QUtils.user?.txurl)
                bundle.putString("title", "余额")
                intent1.putExtra("data", bundle)
                // Started from the host activity with code 2004, so the result goes to the
                // activity, not to this fragment's onActivityResult.
                mActivity!!.startActivityForResult(intent1, 2004)
            } else {
                // Without a txurl, the tap hides the balance row.
                requireView().findViewById<TextView>(R.id.my_money).visibility = View.GONE
            }

            R.id.tv_download ->                 //点击更多下载
                toClass = Intent(getActivity(), FragmentDownload::class.java)

            else -> {}
        }
        // The shared tail only attaches extras when a branch built a bundle.
        if (toClass != null) {
            if (dataBundle != null) {
                toClass.putExtra("data", dataBundle)
            }
            startActivity(toClass)
        }
    }


    /**
     * Dismissing a visible update dialog first keeps its window from outliving the fragment.
     */
    override fun onDestroy() {
        if (updateDialog != null) {
            if (updateDialog!!.isShowing()) {
                updateDialog!!.dismiss()
            }
        }
        super.onDestroy()
    }

    /**
     * Holds a row's resource id, label and type.
     */
    data class SettingOption(var res: Int, var name: String, var type: Int)

    /**
     * 视图创建后刷新适配器
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /**
         * The refresh only runs if an adapter has been assigned.
         */
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The dialog is stored in a field so that onDestroy can dismiss it.
     */
    private fun showUpdateWindow(updateBean: UpdateBean) {
        updateDialog = UpdateDialog(mActivity, updateBean)
        updateDialog!!.showDialog()
    }

    /**
     * Scans every installed package and returns true on the first exact package-name match, or
     * false when none matches or the list is null.
     */
    fun isQQ(context: Context): Boolean {
        val packageInfo = context.packageManager.getInstalledPackages(0)
        if (packageInfo != null) {
            for (i in packageInfo.indices) {
                val pn = packageInfo[i].packageName
                if (pn == "com.tencent.mobileqq") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Embeds key into the URL-encoded query of a deep link. It returns true when an activity
     * accepts the intent, and false when startActivity throws.
     */
    fun joinQQGroup(key: String): Boolean {
        val intent = Intent()
        intent.setData(
            Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key"
            )
        )
        // startActivity throws when no installed app handles the link, and the catch turns that
        // into false instead of a crash.
        try {
            startActivity(intent)
            return true
        } catch (e: Exception) {
            // 未安装手Q或安装的版本不支持
            return false
        }
    }
}
