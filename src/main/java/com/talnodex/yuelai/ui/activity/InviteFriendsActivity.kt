/*
 * Shows the invite-friends screen. onCreate inflates the layout, then initView titles it, bolds
 * the invite button and registers the back, invite and rule controls. After that, initData asks
 * the server for the user's share data. The response fills in the invite count and end date and
 * appends the returned rule text to mList, which the rule dialog reads. The invite button shares
 * the configured text and link only when phone-state permission is already held.
 */
package com.talnodex.yuelai.ui.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.InviteFriendBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.RequestBean
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.utils.FontUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ShareUtil

import java.util.ArrayList
import java.util.LinkedHashMap

class InviteFriendsActivity : BaseActivity() {

    private var mData = InviteFriendBean()
    /**
     * Rule text shown by the rule dialog. It stays empty until the share-data request succeeds, so
     * opening the rules before then shows no entries.
     */
    private var mList: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_friends_activity)
        initView()
        initData()
    }

    private fun initData() {
        // 获取邀请人数和到期时间
        RClient.getImpl(mActivity, false).getUserShare(LinkedHashMap(),
            object : ResponseCallBack<InviteFriendBean> {
                override fun success(resultBean: InviteFriendBean?) {
                    mData = resultBean!!
                    findViewById<TextView>(R.id.tv_invite_number).text = mData.nums.toString()
                    findViewById<TextView>(R.id.tv_end_data).text = mData.adtime
                    // Each successful response appends one entry, and initData runs once from
                    // onCreate, so the list normally holds a single text.
                    mList.add(mData.text)
                }

                override fun fail(msg: String?) {}
            })

    }

    private fun initView() {
        findViewById<TextView>(R.id.top_title).text = "邀请好友"
        findViewById<TextView>(R.id.bt_invite).apply {
            FontUtils.setTextBold(this)
        }
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.bt_invite).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_rule).setOnClickListener(MyClick())
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun click(v: View?, arg: Int) {
        when (v?.id) {
            R.id.top_back -> {
                finish()
            }
            R.id.tv_rule -> {
                GetDialog.checkRule(mActivity, mList, "活动规则", 1)
            }
            R.id.bt_invite -> {
                if (ContextCompat.checkSelfPermission(
                        mActivity,
                        Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // When the permission is missing, this tap only asks for it, using request
                    // code 123. Nothing is shared until a later tap finds the permission granted.
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_PHONE_STATE),
                        123
                    )
                } else {
                    // The device id is stored on RequestBean before sharing the share text and URL
                    // held in QUtils.initBean.
                    RequestBean.deviceId = QUtils.getIMEI(mActivity)
                    ShareUtil.shareText(mActivity,QUtils.initBean!!.shareText,QUtils.initBean!!.shareUrl)
                }
            }
        }
    }
}
