/*
 * Shows one feedback item, the user's question and its reply, fetched by the id passed in the
 * "fid" extra, and lets the user go on to write new feedback. onCreate binds the views before
 * starting the request, and the success callback writes into tv_user and tv_reply. When the edit
 * screen started from continue_layout ends with RESULT_OK, this screen hands RESULT_OK to its own
 * caller and closes.
 */
package com.talnodex.yuelai.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.FeedbackBean
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.base.BaseActivity

class FeedbackResult : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_result_activity)
        findViewById<TextView>(R.id.top_title).text="我的反馈"

        initView()
        // The caller must supply "fid"; without it the !! below throws before any request is made.
        val fid = intent.getStringExtra("fid")
        initData(fid!!)

    }

    private fun initData(fid: String) {
        val map= mutableMapOf<String,Any>()
        // The server gets the feedback id under the key "id".
        map["id"]=fid
        RClient.getImpl(mActivity,false).feedbackShow(map,object : ResponseCallBack<FeedbackBean>{
            // On failure both texts keep what the layout gives them and nothing is shown to the
            // user.
            override fun fail(msg: String?) {
                return
            }

            @SuppressLint("SetTextI18n")
            override fun success(resultBean: FeedbackBean?) {
                // The question text gets a label prefix; reply_text gets a matching one on the
                // next line.
                findViewById<TextView>(R.id.tv_user).text="问题： ${resultBean!!.text}"
                findViewById<TextView>(R.id.tv_reply).text="回复： ${resultBean.reply_text}"
            }

        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())

        findViewById<RelativeLayout>(R.id.continue_layout).setOnClickListener(MyClick())
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun click(v: View?, arg: Int) {
        when(v!!.id){
            com.sjm.baozi.R.id.top_back -> finish()
            com.sjm.baozi.R.id.continue_layout -> {
                // Request code 100 is sent, but onActivityResult checks only resultCode, so any
                // child that ends with RESULT_OK closes this screen.
                startActivityForResult(Intent(mActivity,FeedbackEditActivity::class.java),100)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of the edit screen, keeps this screen open.
        if (resultCode== Activity.RESULT_OK){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
