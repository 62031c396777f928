/*
 * Base activity that can register a main-thread handler in the shared QUtils.handlers map under
 * the key returned by addHandler, and removes that entry again in onDestroy. The handler holds the
 * activity weakly and passes each message to dealMessage. MyClick sends clicks to the abstract
 * click with an integer tag. onResume reports to MobclickAgent and clears the QUtils.app_state
 * flag, which MyApplication sets after a long time in the background.
 */
package com.talnodex.yuelai.ui.base

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talnodex.yuelai.utils.LogUtils
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenUtils
import com.talnodex.yuelai.utils.StatusBarUtils
import com.umeng.analytics.MobclickAgent
import java.lang.ref.WeakReference
import mutil.OnlineDialog

abstract class BaseActivity : AppCompatActivity() {

    /**
     * An empty string means no handler was registered; onDestroy checks the same value, so
     * registration and removal stay paired.
     */
    private var handlerName: String = ""
    /**
     * Only initialized when addHandler returns a non-empty key; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var handler: MyHandler
    lateinit var mActivity: Activity
        protected set

    /**
     * onStart sets the returned view's height to the status bar height; returning null skips that.
     */
    protected abstract fun getStateView(): View?

    override fun onCreate(savedInstanceState: Bundle?) {
        OnlineDialog.show(this, "https://sharechain.qq.com/0ccfd9a8bb68819540bc73008ec12cbb")
        super.onCreate(savedInstanceState)
        mActivity = this
        handlerName = addHandler()
        if (this.handlerName != "") {
            handler = MyHandler(this)
            QUtils.handlers[this.handlerName] = handler
        }

        StatusBarUtils.setStatusBarMode(false, this)
    }

    /**
     * Subclasses return a key to opt in; another live instance using the same key overwrites this
     * entry in the map.
     */
    protected open fun addHandler(): String {
        return ""
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this.handlerName != "") {
            QUtils.handlers.remove(this.handlerName)
        }
    }

    override fun onResume() {
        super.onResume()

        MobclickAgent.onResume(this);
        // The flag is cleared by whichever activity resumes first, so the log line runs once per
        // long background period.
        if (QUtils.app_state) {
            QUtils.app_state = false
            LogUtils.log("baseActivity","显示启动广告")
        }
    }

    override fun onStart() {
        super.onStart()
        //让实体状态栏高度等于透明状态高度
        getStateView()?.let { it.layoutParams.height = ScreenUtils.getStateHeight() }
    }

    protected abstract fun click(v: View?, arg: Int)

    protected open fun dealMessage(msg: Message) {

    }

    companion object {
        @SuppressLint("HandlerLeak")
        class MyHandler(activity: BaseActivity) : Handler(Looper.getMainLooper()) {
            /**
             * A weak reference lets a finished activity be collected while messages are still
             * queued; after that, messages are dropped.
             */
            private val reference: WeakReference<BaseActivity> = WeakReference(activity)

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val activity = reference.get()
                activity?.dealMessage(msg)
            }
        }


    }

    inner class MyClick @JvmOverloads constructor(var arg: Int = 1) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            click(v, arg)
        }
    }
}
