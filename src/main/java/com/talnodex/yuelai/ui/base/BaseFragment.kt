/*
 * Base fragment that inflates its layout once and keeps it in rootView. It can register a
 * main-thread handler in QUtils.handlers under the key from addHandler. That handler holds the
 * fragment weakly and passes messages to dealMessage. initView runs only after the first
 * inflation; initData runs from onFragmentFirstVisible. MyClick sends clicks to click with an
 * integer tag.
 */
package com.talnodex.yuelai.ui.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talnodex.yuelai.utils.QUtils
import java.lang.ref.WeakReference

abstract class BaseFragment : LazyLoadFragment() {
    var mActivity: Activity? = null
        protected set
    var rootView: View? = null
        protected set

    protected var mInflater: LayoutInflater? = null
    private var handlerName: String = ""
    protected lateinit var handler: MyHandler

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the context is not an Activity.
        mActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        handlerName = addHandler()
        println("addHandler*************"+handlerName)
        if (this.handlerName != "") {
            // Each onCreateView call builds a new handler and replaces the map entry under the
            // same key.
            handler = MyHandler(this)
            QUtils.handlers[this.handlerName] = handler
        }


        // Overwrites the value from onAttach with the fragment's current activity, which may be
        // null.
        mActivity = activity
        // On a later onCreateView call the cached view is reused, so initView is not called again.
        if (rootView == null) {
            rootView = layoutInflater.inflate(getLayout(), container, false)
            initView(rootView!!)
        } else {
            // The cached view must leave its old parent before the caller attaches it again;
            // otherwise adding it fails because it already has a parent.
            if (rootView!!.parent != null) {
                val parent = rootView!!.parent as ViewGroup
                parent.removeView(rootView)
            }
        }

        return rootView
    }

    protected open fun addHandler(): String {
        return ""
    }
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Layout resource id, inflated only the first time onCreateView runs.
     */
    protected abstract fun getLayout(): Int
    open fun initView(rootView: View) {}
    open fun initData() {}
    protected abstract fun click(v: View?, arg: Int)

    override fun onFragmentFirstVisible() {
        initData()
    }

    protected open fun dealMessage(msg: Message) {

    }

    companion object {
        @SuppressLint("HandlerLeak")
        class MyHandler(fragment: BaseFragment) :
            Handler(Looper.getMainLooper()) {
            /**
             * The weak reference stops queued messages from keeping a destroyed fragment alive.
             */
            private val reference: WeakReference<BaseFragment> = WeakReference(fragment)

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val baseFragment = reference.get()
                baseFragment?.dealMessage(msg)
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
