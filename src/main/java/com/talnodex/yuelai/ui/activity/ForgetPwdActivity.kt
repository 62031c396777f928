/*
 * Runs a password-reset screen with two modes held in code_state. In mode 1 the user requests an
 * email code, and the returned cKey is kept in key and sent back with the reset. Mode 2 hides the
 * request button and sends no key. Clicking the title-bar text switches modes and refreshes the
 * hints through setVerifySelect. A successful code request starts a once-a-second countdown, which
 * also blocks further requests while it runs, and a successful reset closes the screen.
 */
package com.talnodex.yuelai.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.EmailKeyDataBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.base.BaseActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ForgetPwdActivity : BaseActivity() {
    /**
     * -1 means no countdown is running. The get-code click is ignored for any other value, and the
     * countdown thread always ends by bringing this back to -1.
     */
    var countdown=-1
    /**
     * Server key from the last successful code request. It stays empty until then and is not
     * cleared when the mode switches.
     */
    private var key=""
    /**
     * Either 1 or 2, flipped by the title-bar text. It is sent to the server as type and decides
     * whether ckey is included and whether the code button is shown.
     */
    private var code_state =1

    /**
     * Phone and email are sent as tel and email. The key is stored and the countdown started only
     * on success, so a failed request leaves countdown at -1 and the button usable again.
     */
    private fun getEmailCode(phone:String,email:String) {
        val map=LinkedHashMap<String,Any>()
        map["tel"]=phone
        map["email"]=email
        RClient.getImpl(mActivity).userPassCode(map,object: ResponseCallBack<EmailKeyDataBean>{
            override fun fail(msg: String?) {
                Toast.makeText(mActivity,msg,Toast.LENGTH_SHORT).show()
            }

            override fun success(resultBean: EmailKeyDataBean?) {
                Toast.makeText(mActivity,"获取验证码成功",Toast.LENGTH_SHORT).show()
                key= resultBean!!.cKey
                startCountDown()
            }
        })
    }
    private fun sendChangeMessage(phone:String,email:String,newPwd:String,code:String) {
        val map=LinkedHashMap<String,Any>()
        map["tel"]=phone
        map["email"]=email
        map["pass"]=newPwd
        map["code"]=code
        map["type"]=code_state
        // Only mode 1 sends the key from getEmailCode; the submit handler has already refused mode
        // 1 while key is empty.
        if (code_state==1){
            map["ckey"]=key

        }

        RClient.getImpl(mActivity).userPassEdit(map,object:ResponseCallBack<Any>{
            override fun fail(msg: String?) {
                Toast.makeText(mActivity,msg,Toast.LENGTH_SHORT).show()
            }

            override fun success(resultBean: Any?) {
                Toast.makeText(mActivity, "成功",Toast.LENGTH_SHORT).show()
                finish()
            }
        })
    }
    /**
     * Mode 1 shows the code button and the email hint. Mode 2 hides the button, so no new
     * countdown can be started in that mode.
     */
    private fun setVerifySelect() {
        if (code_state ==1) {
            findViewById<TextView>(R.id.top_right1_text).text = "手机找回"
            findViewById<EditText>(R.id.forgetPwd_et_email).hint ="请输入邮箱"
            findViewById<TextView>(R.id.forgetPwd_tv_getCode).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.top_right1_text).text = "邮箱找回"

            findViewById<EditText>(R.id.forgetPwd_et_email).hint ="请输入新邮箱"
            findViewById<TextView>(R.id.forgetPwd_tv_getCode).visibility = View.GONE
        }
    }
    private fun startCountDown(){
        // Worked run: countdown starts at 30 and each pass decrements before emitting. The values
        // shown are 29, 28, … 0, -1 over about 31 seconds, and the loop then stops with countdown
        // at -1, which allows requests again.
        countdown =30
        Observable.create<Int> { emitter ->
            // Counts down once a second on a worker thread
            Thread {
                while (countdown >=0) {
                    countdown--
                    emitter.onNext(countdown)
                    Thread.sleep(1000)
                }
                emitter.onComplete()
            }.start()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Int) {
                    // In mode 2 the button is hidden, so ticks are not written to it. The
                    // countdown still runs and blocks requests until it reaches -1.
                    if (code_state !=2) {
                        findViewById<TextView>(R.id.forgetPwd_tv_getCode).text =resources.getString(R.string.forget_countdown,t)
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {
                    findViewById<TextView>(R.id.forgetPwd_tv_getCode).text ="获取验证码"
                }
            })
    }

    override fun getStateView(): View? {

        return findViewById<View>(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget)
        findViewById<TextView>(R.id.top_title).text = "忘记密码"
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick(0))
        // Runs after setContentView so the mode 1 layout is in place before any click.
        setVerifySelect()
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.forgetPwd_tv_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.forgetPwd_tv_getCode).setOnClickListener(MyClick())

        findViewById<TextView>(R.id.tv_phone_code).setOnClickListener(MyClick())
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {

        R.id.forgetPwd_tv_getCode -> {
            // A code request is allowed only when no countdown is active.
            if (countdown !=-1) {
                return
            }
            val email = (findViewById<View>(R.id.forgetPwd_et_email) as EditText).text.toString()
            val phone = (findViewById<View>(R.id.forgetPwd_et_phone) as EditText).text.toString()
            if (phone.isNullOrEmpty()||email.isNullOrEmpty()){
                Toast.makeText(mActivity,"手机号和注册邮箱不能为空",Toast.LENGTH_SHORT).show()
                return
            }
            getEmailCode(phone,email)
        }
        R.id.forgetPwd_tv_submit -> {
            val phone = (findViewById<View>(R.id.forgetPwd_et_phone) as EditText).text.toString()
            val email = (findViewById<View>(R.id.forgetPwd_et_email) as EditText).text.toString()
            val code = (findViewById<View>(R.id.forgetPwd_et_code) as EditText).text.toString()
            val newPwd = (findViewById<View>(R.id.forgetPwd_et_newPwd) as EditText).text.toString()
            val confirmPwd = (findViewById<View>(R.id.forgetPwd_et_confirmPwd) as EditText).text.toString()
            // Checks run in order and stop at the first failure: a missing key in mode 1, then a
            // phone number that is not exactly 11 characters, then mismatched passwords. The code
            // field itself is not checked here.
            if (key==""&&code_state ==1){
                Toast.makeText(mActivity,"未获取邮箱验证码",Toast.LENGTH_SHORT).show()
                return
            }
            if (phone.length!=11){
                Toast.makeText(mActivity,"手机号格式错误",Toast.LENGTH_SHORT).show()
                return
            }
            if (newPwd!=confirmPwd){
                Toast.makeText(mActivity,"两次输入的密码不同",Toast.LENGTH_SHORT).show()
                return
            }
            sendChangeMessage(phone,email,newPwd,code)
        }

        R.id.top_right1_text -> {

            // Toggles between the two modes; countdown and key are left as they are.
            code_state = if (code_state ==1) 2 else 1
            setVerifySelect()
        }
        R.id.top_back -> finish()


    }

    }

}
