/*
 * Opens by fetching the user's earlier feedback into mList, which the adapter shows. Sending reads
 * the trimmed text, rejects an empty one locally, and posts it under the key "text". Both requests
 * answer through ResponseCallBack, so the list refresh and the closing of the screen happen in
 * those callbacks.
 */
package com.talnodex.yuelai.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnodex.yuelai.R
import com.talnodex.yuelai.bean.BaseBean
import com.talnodex.yuelai.bean.FeedbackBean
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.net.RClient
import com.talnodex.yuelai.net.ResponseCallBack
import com.talnodex.yuelai.ui.adapter.OpinionFeedbackAdapter
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.ToastUtils

/**
 * Lists the user's feedback (feedback/index) and sends a new one (feedback/add). A sent feedback
 * ends the screen with RESULT_OK; a tapped entry opens FeedbackResult with its id as "fid".
 */
class FeedbackEditActivity : BaseActivity() {

    /**
     * The adapter holds this same list object, so clearing and refilling it, then
     * notifyDataSetChanged, updates the rows without a new adapter; the row click reads it by
     * position.
     */
    private val mList: MutableList<FeedbackBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_edit_activity)
        findViewById<TextView>(R.id.top_title).text = "意见反馈"
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.feedback_tv_submit).setOnClickListener(MyClick())
        val rv = findViewById<RecyclerView>(R.id.feedback_rv)
        rv.layoutManager = LinearLayoutManager(mActivity)
        rv.adapter = OpinionFeedbackAdapter(mActivity, mList, object : OnRecyclerViewClickListener {
            override fun click(position: Int) {
                startActivity(
                    Intent(mActivity, FeedbackResult::class.java)
                        .putExtra("fid", mList[position].id.toString())
                )
            }
        })
        initData()
    }

    private fun initData() {
        // An empty map asks for the list with no extra parameters.
        RClient.getImpl(mActivity, false).selectFeedback(LinkedHashMap(),
            object : ResponseCallBack<BaseBean<FeedbackBean>> {
                override fun success(resultBean: BaseBean<FeedbackBean>?) {
                    mList.clear()
                    // A null bean or null list still clears the old rows, leaving the list empty.
                    resultBean?.list?.let { mList.addAll(it) }
                    findViewById<RecyclerView>(R.id.feedback_rv).adapter?.notifyDataSetChanged()
                }

                // On failure nothing changes, so rows from an earlier load stay.
                override fun fail(msg: String?) {}
            })
    }

    private fun submit() {
        // Trimming makes input of only spaces empty, so it gets the toast and no request is sent.
        val text = findViewById<EditText>(R.id.feedback_et_text).text.toString().trim()
        if (text.isEmpty()) {
            ToastUtils.showMessage(mActivity, "请输入反馈内容")
            return
        }
        val map = LinkedHashMap<String, Any>()
        map["text"] = text
        RClient.getImpl(mActivity, false).addFeedback(map, object : ResponseCallBack<FeedbackBean> {
            override fun success(resultBean: FeedbackBean?) {
                ToastUtils.showMessage(mActivity, "反馈成功")
                // The caller gets RESULT_OK only after a successful send; leaving through top_back
                // sets no result.
                setResult(Activity.RESULT_OK)
                finish()
            }

            // The screen stays open with the typed text, so the user can send again.
            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg)
            }
        })
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun click(v: View?, arg: Int) {
        // v!! throws if the view is null; ids other than these two do nothing.
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.feedback_tv_submit -> submit()
        }
    }
}
