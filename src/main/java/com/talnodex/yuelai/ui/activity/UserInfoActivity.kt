/*
 * Shows the signed-in user's profile, reading and changing the shared QUtils.user: avatar, phone,
 * email binding, password reset and logout. Every clickable view is wired to MyClick, and the base
 * class passes each click to click(v, arg), which dispatches on the view id. Avatar changes and
 * logout call setResult(RESULT_OK) so the calling screen can tell that user data changed. The
 * email row works in one of two modes, chosen by changeUserData: editable with a confirm label
 * while no email is bound, or read-only once one is.
 */
package com.talnodex.yuelai.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.view.GetDialog
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.talnodex.yuelai.utils.StatusBarUtils

class UserInfoActivity : BaseActivity() {

    /**
     * Gives the base class this layout's top state view.
     */
    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        findViewById<TextView>(R.id.top_title).text = "个人中心"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        //设置头像
        findViewById<View>(R.id.userInfo_view_icon).setOnClickListener(MyClick())
        //点击重设密码
        findViewById<View>(R.id.userInfo_view_resetPwd).setOnClickListener(MyClick())
        //点击退出登录
        findViewById<TextView>(R.id.userInfo_tv_logout).setOnClickListener(MyClick())
        findViewById<View>(R.id.userInfo_title).background = QUtils.getGradientDrawable(mActivity, 0, R.color.white)
        findViewById<TextView>(R.id.top_title).setTextColor(getColor(R.color.black))
        findViewById<TextView>(R.id.top_back).setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.mipmap.icon_return), null, null, null)
        // The user's icon is stored as a position index, and User.getIconFromPosition turns it
        // into a drawable resource id.
        findViewById<ImageView>(R.id.userInfo_iv_icon).setBackground(ResourcesCompat.getDrawable(resources, User.getIconFromPosition(QUtils.user.icon), null))
        findViewById<TextView>(R.id.userInfo_tv_tel).text = QUtils.user.tel
        // This runs before the TextWatcher below is attached, so filling in an already bound email
        // does not fire onTextChanged.
        changeUserData()
        StatusBarUtils.setStatusBar(mActivity)
        findViewById<EditText>(R.id.userInfo_tv_email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // This only acts while no email is bound. Typing any text turns the state label into
            // "确定", which is clickable through the MyClick(0) set in changeUserData. Clearing the
            // field blanks the label again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (QUtils.user.email == "") {
                    if (s.toString() != "") {
                        findViewById<TextView>(R.id.userInfo_tv_emailState).text = "确定"
                    } else {
                        findViewById<TextView>(R.id.userInfo_tv_emailState).text = ""
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * 根据是否已绑定邮箱初始化邮箱栏
     */
    private fun changeUserData() {
        // An empty email means none is bound. The field becomes editable and the state label
        // becomes the submit button. Otherwise the field shows the bound email, is disabled, and
        // the label reads "已绑定".
        if (QUtils.user.email == "") {
            findViewById<EditText>(R.id.userInfo_tv_email).hint = "邮箱是您找回密码的唯一凭证"
            findViewById<EditText>(R.id.userInfo_tv_email).isEnabled = true
            findViewById<TextView>(R.id.userInfo_tv_emailState).setOnClickListener(MyClick(0))
        } else {
            findViewById<EditText>(R.id.userInfo_tv_email).setText(QUtils.user.email)
            findViewById<EditText>(R.id.userInfo_tv_email).isEnabled = false
            findViewById<TextView>(R.id.userInfo_tv_emailState).text = "已绑定"
        }
    }

    override fun click(v: View?, arg: Int) {

        // The non-null assertion throws if a null view is ever passed in.
        when (v!!.id) {
            R.id.top_back -> finish()
            // The dialog callback receives the chosen icon position. The position is written to
            // the in-memory user, the on-screen image and the per-user cache under QUtils.user.id.
            R.id.userInfo_view_icon -> GetDialog.iconChangeDialog(mActivity, object : GetDialog.OnClick {
                override fun click(position: Int) {
                    QUtils.user.icon = position
                    findViewById<ImageView>(R.id.userInfo_iv_icon).background = ResourcesCompat.getDrawable(resources, User.getIconFromPosition(position), null)
                    CatchUtils.setIconOfUser(QUtils.user.id, position)
                    setResult(Activity.RESULT_OK)
                }
            })
            R.id.userInfo_tv_emailState -> {
                val email = findViewById<EditText>(R.id.userInfo_tv_email).text.toString()
                // An empty field is rejected locally with a toast, and no request is sent.
                if (email == "") {
                    ToastUtils.showMessage(mActivity, "邮箱不能为空")
                    return
                }
                // The request body has a single "email" key with the text entered in the field.
                val map: MutableMap<String, Any> = LinkedHashMap()
                map["email"] = findViewById<EditText>(R.id.userInfo_tv_email).text.toString()
                RClient.getImpl(mActivity, true).updateEmail(map, object : ResponseCallBack<User> {
                    override fun fail(msg: String?) {
                        ToastUtils.showMessage(mActivity, "绑定失败")
                    }

                    // The local user is updated only after the server accepts the email. Calling
                    // changeUserData then locks the field and shows the bound state. On failure
                    // nothing local changes.
                    override fun success(resultBean: User?) {
                        QUtils.user.email = email
                        ToastUtils.showMessage(mActivity, "绑定成功")
                        changeUserData()
                    }
                })
            }
            R.id.userInfo_view_resetPwd -> //点击重设密码
                startActivity(Intent(mActivity, ResetPwdActivity::class.java))
            // The dialog buttons are "取消" and "确定". Position 1 is "确定", so only that button logs
            // out.
            R.id.userInfo_tv_logout -> GetDialog.titleMessageTwoDialog(mActivity, "退出登录", "是否确定退出登录", "取消", "确定", object : GetDialog.OnClick {
                override fun click(position: Int) {
                    if (position == 1) {
                        setResult(Activity.RESULT_OK)
                        // The cached login is cleared, and QUtils.user is replaced with an empty
                        // User, so its email and icon go back to whatever User() defaults to.
                        CatchUtils.logout()
                        QUtils.user = User()
                        // Each shelf handler is sent message 1000 only if it is registered in
                        // QUtils.handlers. Unregistered ones are skipped.
                        if (QUtils.handlers["shelf_book"] != null) {
                            (QUtils.handlers["shelf_book"] as Handler).sendEmptyMessage(1000)
                        }
                        if (QUtils.handlers["shelf_cartoon"] != null) {
                            (QUtils.handlers["shelf_cartoon"] as Handler).sendEmptyMessage(1000)
                        }
                        finish()
                    }
                }
            })
        }
    }

}
