/*
 * Changes the current user's password from old, new and confirmation fields. onCreate restyles the
 * shared top bar with a white background, black title and a return icon, and gives the submit
 * button a rounded theme-colored background. On submit, click() checks the fields and passes old
 * and new to changePwd, which calls userPass. On success the token returned by the server replaces
 * the token on QUtils.user, that user is stored with CatchUtils.login, and the screen closes.
 */
package com.talnodex.yuelai.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.StatusBarUtils

class ResetPwdActivity : BaseActivity() {

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.sjm.baozi.R.id.top_back -> finish()
            com.sjm.baozi.R.id.resetPwd_tv_submit -> {
                val oldPwd = findViewById<EditText>(R.id.resetPwd_et_oldPwd).text.toString()
                val newPwd = findViewById<EditText>(R.id.resetPwd_et_newPwd).text.toString()
                val confirmPwd = findViewById<EditText>(R.id.resetPwd_et_confirmPwd).text.toString()
                // Empty fields are checked first, then whether new and confirmation match; the old
                // password is never compared with the new one.
                if (oldPwd.isEmpty() || newPwd.isEmpty() || confirmPwd.isEmpty()) {
                    Toast.makeText(mActivity, "请填写密码", Toast.LENGTH_SHORT).show()
                    return
                } else if (newPwd != confirmPwd) {
                    Toast.makeText(mActivity, "两次输入的密码不同，请检查", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    changePwd(oldPwd, newPwd)
                }
            }
        }
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reset_pwd_activity)
        findViewById<TextView>(R.id.top_title).text = "重置密码"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.resetPwd_tv_submit).setOnClickListener(MyClick())
        findViewById<View>(R.id.resetPwd_title).background = QUtils.getGradientDrawable(mActivity,0, R.color.white)
        findViewById<TextView>(R.id.top_title).setTextColor(getColor(R.color.black))
        findViewById<TextView>(R.id.top_back).setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.mipmap.icon_return),null,null,null)

        findViewById<TextView>(R.id.resetPwd_tv_submit).background = QUtils.getGradientDrawable(mActivity,20, R.color.theme_color)
        StatusBarUtils.setStatusBar(mActivity)
    }

    private fun changePwd(oldPwd: String, newPwd: String) {
        val params = LinkedHashMap<String, Any>()
        // Sends the old password as "pass" and the new one as "newpass".
        params["pass"] = oldPwd
        params["newpass"] = newPwd
        RClient.getImpl(mActivity).userPass(params, object : ResponseCallBack<User> {
            override fun fail(msg: String?) {
                // The message is asserted non-null before it is shown.
                Toast.makeText(mActivity, msg!!, Toast.LENGTH_SHORT).show()
            }

            override fun success(resultBean: User?) {
                Toast.makeText(mActivity, "修改成功", Toast.LENGTH_SHORT).show()
                val user = QUtils.user
                // A success must carry a non-null User, because its token is read with a non-null
                // assertion.
                user.token = resultBean!!.token
                // Stores the updated user so its new token is kept.
                CatchUtils.login(QUtils.user)
                finish()
            }
        })

    }
}
