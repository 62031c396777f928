/*
 * Registers a new account from phone, password, confirmation and email fields. One shared
 * TextWatcher restyles the submit button after every edit. The button shows the theme color with
 * white text once all four fields are non-empty, and grey otherwise. Taps reach click() through
 * the MyClick listeners set in onCreate. Validation stops at the first failing rule with a toast,
 * and only input that passes every check reaches sendRegister, which posts it with RClient. On
 * success the screen closes; on failure the server's message is shown.
 */
package com.talnodex.yuelai.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.QUtils

class RegisterActivity : BaseActivity() {

    override fun click(v: View?, arg: Int) {
        // The non-null assertion on v means click() expects a real view from MyClick.
        when (v!!.id) {
            com.sjm.baozi.R.id.top_back -> finish()
            com.sjm.baozi.R.id.register_tv_submit -> {
                val phone = findViewById<EditText>(R.id.register_et_phone).text.toString()
                val pwd = findViewById<EditText>(R.id.register_et_pwd).text.toString()
                val confirmPwd = findViewById<EditText>(R.id.register_et_confirm).text.toString()
                val email = findViewById<EditText>(R.id.register_et_email).text.toString()
                // Rules run in this order: empty fields, phone length, then matching passwords.
                // For example, a 10-digit phone with mismatched passwords reports only the phone
                // error.
                if (phone.isEmpty() || pwd.isEmpty() || confirmPwd.isEmpty() || email.isEmpty()) {
                    Toast.makeText(mActivity, "内容不能为空", Toast.LENGTH_SHORT).show()
                    return
                } else if (phone.length != 11) {
                    Toast.makeText(mActivity, "手机号格式不对", Toast.LENGTH_SHORT).show()
                    return
                } else if (pwd != confirmPwd) {
                    Toast.makeText(mActivity, "两次输入的密码不同", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    sendRegister(phone, pwd, email)
                }
            }
        }
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val title = findViewById<TextView>(R.id.top_title)
        title.text = "注册"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.register_tv_submit).setOnClickListener(MyClick())
        // The fields start empty, so the button starts grey. This only changes the look; the
        // button stays clickable and click() still does the real checks.
        findViewById<TextView>(R.id.register_tv_submit).background =
            QUtils.getGradientDrawable(mActivity, 22, R.color.color_f4)
        findViewById<EditText>(R.id.register_et_phone).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.register_et_pwd).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.register_et_confirm).addTextChangedListener(textChange)
        findViewById<EditText>(R.id.register_et_email).addTextChangedListener(textChange)

    }

    /**
     * Built when the activity is created, but its findViewById calls run only on text changes,
     * which happen after setContentView. It ignores which field changed and rereads all four.
     */
    var textChange: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

        }
        override fun afterTextChanged(s: Editable?) {
            val phone = findViewById<EditText>(R.id.register_et_phone).text
            val pwd = findViewById<EditText>(R.id.register_et_pwd).text
            val confirmPwd = findViewById<EditText>(R.id.register_et_confirm).text
            val email = findViewById<EditText>(R.id.register_et_email).text
            // The button styling tracks only emptiness, the same first rule click() enforces, not
            // the length or match rules.
            if (phone.isNotEmpty() && pwd.isNotEmpty() && confirmPwd.isNotEmpty() && email.isNotEmpty()) {
                findViewById<TextView>(R.id.register_tv_submit).background =
                    QUtils.getGradientDrawable(mActivity, 22, R.color.theme_color)
                findViewById<TextView>(R.id.register_tv_submit).setTextColor(getColor(R.color.white))
            } else {
                findViewById<TextView>(R.id.register_tv_submit).background =
                    QUtils.getGradientDrawable(mActivity, 22, R.color.color_f4)
                findViewById<TextView>(R.id.register_tv_submit).setTextColor(getColor(R.color.color_99))
            }
        }

    }

    private fun sendRegister(phone: String, pwd: String, email: String) {
        // The keys tel, pass and email are the names userRegister receives; LinkedHashMap keeps
        // them in insertion order.
        val params = LinkedHashMap<String, Any>()
        params["tel"] = phone
        params["pass"] = pwd
        params["email"] = email
        RClient.getImpl(mActivity).userRegister(params, object : ResponseCallBack<User> {
            override fun fail(msg: String?) {
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show()
            }

            // The returned User is not read; any success just confirms and closes the screen.
            override fun success(resultBean: User?) {
                Toast.makeText(mActivity, "成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        })

    }

}
