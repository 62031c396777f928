/*
 * Signs a user in with a phone number and password, then loads the full profile. Two text watchers
 * keep the submit button grey until both fields hold text. click routes each tap: back, the
 * agreement toggle, the forgot and register screens, the privacy and disclaimer pages, or submit.
 * A successful login stores uid, token and vip on QUtils.user. getUserInfo then swaps in the full
 * profile while keeping that uid and token, uploads local read history, returns RESULT_OK and
 * closes the screen.
 */
package com.talnodex.yuelai.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.talnodex.yuelai.bean.BookBean
import com.talnodex.yuelai.bean.User
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.services.UploadingCacheService
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.CatchUtils
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.SqlDataUtils
import com.talnodex.yuelai.utils.ToastUtils
import com.sjm.baozi.R

import java.util.HashMap
import java.util.LinkedHashMap

class LoginActivity : BaseActivity() {

    /**
     * Agreement checkbox state. It starts true, so submitting is allowed until the user taps the
     * circle to clear it.
     */
    private var isCheck = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<TextView>(R.id.top_title).text = "用户登录"
        findViewById<ImageView>(R.id.login_iv_circle).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.login_tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.login_tv_forget).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.login_tv_register).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_liability).setOnClickListener(MyClick())

        // Starts with the disabled look, matching the empty fields, until a watcher below
        // recolours it.
        findViewById<TextView>(R.id.login_tv_submit).background =
            QUtils.getGradientDrawable(mActivity, 22, R.color.color_f4)

        findViewById<EditText>(R.id.login_et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Both watchers run the same check, so the button takes the theme colour with white
            // text only when phone and password are both non-empty. For example, typing in one
            // field while the other is empty keeps it grey.
            override fun afterTextChanged(p0: Editable?) {
                if (findViewById<EditText>(R.id.login_et_phone).text.isNotEmpty()
                    && findViewById<EditText>(R.id.login_et_pwd).text.isNotEmpty()
                ) {
                    findViewById<TextView>(R.id.login_tv_submit).background =
                        QUtils.getGradientDrawable(mActivity, 22, R.color.theme_color)
                    findViewById<TextView>(R.id.login_tv_submit).setTextColor(
                        getColor(
                            R.color.white
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.login_tv_submit).background =
                        QUtils.getGradientDrawable(mActivity, 22, R.color.color_f4)
                    findViewById<TextView>(R.id.login_tv_submit).setTextColor(
                        getColor(
                            R.color.color_99
                        )
                    )
                }
            }
        })
        findViewById<EditText>(R.id.login_et_pwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                if (findViewById<EditText>(R.id.login_et_phone).text.isNotEmpty()
                    && findViewById<EditText>(R.id.login_et_pwd).text.isNotEmpty()
                ) {
                    findViewById<TextView>(R.id.login_tv_submit).background =
                        QUtils.getGradientDrawable(mActivity, 22, R.color.theme_color)
                    findViewById<TextView>(R.id.login_tv_submit).setTextColor(
                        getColor(
                            R.color.white
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.login_tv_submit).background =
                        QUtils.getGradientDrawable(mActivity, 22, R.color.color_f4)
                    findViewById<TextView>(R.id.login_tv_submit).setTextColor(
                        getColor(
                            R.color.color_99
                        )
                    )
                }
            }
        })
    }

    /**
     * Each branch either acts directly and yields null, or yields an Intent for NewWebView. The
     * privacy and disclaimer branches also build a bundle with title and type, which is put under
     * the extra key data before the page is started.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun click(v: View?, arg: Int) {
        var key = ""
        var bundle: Bundle? = null
        val intent = when (v?.id) {
            R.id.top_back -> {
                finish()
                null
            }
            R.id.login_iv_circle -> {
                // Tapping while checked shows the gray icon and clears isCheck; tapping again
                // shows the blue icon and sets it.
                if (isCheck) {
                    findViewById<ImageView>(R.id.login_iv_circle).setImageDrawable(getDrawable(R.drawable.icon_circle_gray_checked))
                } else {
                    findViewById<ImageView>(R.id.login_iv_circle).setImageDrawable(getDrawable(R.drawable.icon_circle_blue_checked))
                }
                isCheck = !isCheck
                null
            }
            R.id.login_tv_forget -> {
                startActivity(Intent(mActivity, ForgetPwdActivity::class.java))
                null
            }
            R.id.login_tv_register -> {
                startActivity(Intent(mActivity, RegisterActivity::class.java))
                null
            }
            R.id.tv_privacy -> {
                key = "privacy"
                bundle = Bundle()
                bundle.putString("title", "隐私条款")
                bundle.putString("type", key)
                Intent(mActivity, NewWebView::class.java)
            }
            R.id.tv_liability -> {
                key = "copyright"
                bundle = Bundle()
                bundle.putString("title", "免责声明")
                bundle.putString("type", key)
                Intent(mActivity, NewWebView::class.java)
            }
            R.id.login_tv_submit -> {
                // Submit is validated here independently of the button colour: the agreement must
                // be ticked and both fields must be non-empty. Each early return exits click
                // before the intent launch below.
                if (!isCheck) {
                    Toast.makeText(mActivity, "请阅读并勾选同意隐私政策", Toast.LENGTH_SHORT).show()
                    return
                }
                val phone = findViewById<EditText>(R.id.login_et_phone).text.toString()
                val pwd = findViewById<EditText>(R.id.login_et_pwd).text.toString()
                if (phone.isEmpty() || pwd.isEmpty()) {
                    Toast.makeText(mActivity, "手机号/密码不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                login(phone, pwd)
                null
            }
            else -> {
                null
            }
        }
        if (intent != null) {
            if (bundle != null) {
                intent.putExtra("data", bundle)
            }
            startActivity(intent)
        }
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    /**
     * Sends the credentials as tel and pass, in that order, because the map is a LinkedHashMap.
     */
    private fun login(phone: String, pwd: String) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["tel"] = phone
        map["pass"] = pwd
        RClient.getImpl(mActivity).login(map, object : ResponseCallBack<User> {
            override fun success(resultBean: User?) {
                ToastUtils.showMessage(mActivity, "登录成功")
                // The success toast is shown first, but the session is only stored when the
                // response has a non-empty token and a non-zero uid. Otherwise the screen stays
                // open with nothing saved.
                if (resultBean!!.token.isNotEmpty() && resultBean.uid != 0) {
                    QUtils.user.uid = resultBean.uid
                    QUtils.user.token = resultBean.token
                    QUtils.user.vip = resultBean.vip
                    CatchUtils.login(resultBean)
                    // uid and token are written to QUtils.user before this call because
                    // getUserInfo's success handler copies them back after replacing the user
                    // object.
                    getUserInfo()
                    // 启动服务，上传缓存记录
                    val intent =
                        Intent(
                            mActivity,
                            UploadingCacheService::class.java
                        )
                    startService(intent)
                    // 通知书架的 Handler
                    if (QUtils.handlers.get("shelf_book") != null) {
                        QUtils.handlers.get("shelf_book")!!.sendEmptyMessage(1000)
                    }
                    if (QUtils.handlers.get("shelf_cartoon") != null) {
                        QUtils.handlers.get("shelf_cartoon")!!.sendEmptyMessage(1000)
                    }
                }
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg!!)
            }
        })
    }

    /**
     * The screen is closed only here, so if the profile request fails the activity stays open with
     * just the partial user stored by login.
     */
    private fun getUserInfo() {
        RClient.getImpl(mActivity).userInfo(LinkedHashMap(), object : ResponseCallBack<User> {
            override fun success(resultBean: User?) {
                val token = QUtils.user.token
                val uid = QUtils.user.uid
                // The server profile replaces QUtils.user wholesale, so the saved token and uid
                // are restored onto it. It is then marked logged in, given the locally cached icon
                // for its id, and persisted again through CatchUtils.
                QUtils.user = resultBean!!
                QUtils.user.token = token
                QUtils.user.uid = uid
                QUtils.user.isLogin = true
                QUtils.user.icon = CatchUtils.getIconOfUser(QUtils.user.id)
                CatchUtils.login(QUtils.user)
                // 把本地的阅读记录上传
                updateReadHistory()
                // RESULT_OK reaches the caller only if this screen was started for a result.
                // finish follows immediately, after the uploads have merely been sent off, not
                // completed.
                setResult(RESULT_OK)
                finish()
            }

            override fun fail(msg: String?) {}
        })
    }

    // 阅读历史本地变成网络的
    private fun updateReadHistory() {
        // Reads the locally stored read-history records selected with the argument 1. Each one is
        // sent as a separate getBookAdd request of type read, carrying web_id, book name, cover,
        // chapter list url, chapter name, chapter index and page index.
        val list = SqlDataUtils.selectReadHistory("1")
        for (bean in list) {
            //获取到阅读历史记录
            val map: MutableMap<String, Any> = HashMap()
            map["type"] = "read"
            map["web_id"] = bean.web_id
            map["book_name"] = bean.name
            map["book_pic"] = bean.book_img
            map["chapter_url"] = bean.chapter_list_url
            map["chapter_name"] = bean.new_chapter
            map["chapter_xid"] = bean.chapter_index
            map["chapter_page"] = bean.page_index
            // Requests are independent and unordered. An empty list sends nothing, and a failure
            // is only logged, so that record is not retried here.
            RClient.getImpl(mActivity, false)
                .getBookAdd(map, object : ResponseCallBack<BookBean> {
                    override fun success(resultBean: BookBean?) {
                        println("保存记录成功")
                    }

                    override fun fail(msg: String?) {
                        LogUtils.logError("bookReadActivity", "保存异常：$msg")
                    }
                })
        }
    }
}
