/*
 * Shows a full-screen loading dialog that plays the DanceProgressView animation over a
 * transparent, undimmed window. The style is set in onCreate, the view and window background in
 * onCreateView, and the window attributes in onStart, which runs after the view exists. Setting
 * show_bool to true before the view is created makes the dialog non-cancelable.
 */
package com.talnodex.yuelai.ui.view

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.talnodex.yuelai.R

class LoadDialogFragment : DialogFragment() {
    /**
     * This is read only in onCreateView, so it must be set before the dialog is shown to take
     * effect.
     */
    var show_bool = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog_FullScreen)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Pan mode keeps the host layout from resizing when the keyboard opens under the dialog.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val view = inflater.inflate(R.layout.dialog_app_load, container, false)
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout's content is
        // visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog!!.window!!.setDimAmount(0f)
        view.setBackgroundResource(R.color.transparent)

        if(show_bool) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            isCancelable = false
        }
        return view
    }

    override fun onResume() {

        dialog!!.window!!.attributes
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        val window: Window = dialog!!.window!!//得到当前window
        val layoutParams: WindowManager.LayoutParams = window.getAttributes()

        // Dimming is enabled below but with a zero amount, so the content behind the dialog stays
        // unchanged.
        layoutParams.dimAmount = 0f

        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        dialog!!.setCanceledOnTouchOutside(false) //外部点击不取消
        window.setAttributes(layoutParams)
    }
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The progress view is found by the layout_load id and starts animating as soon as the
        // view exists.
        val layoutLoad = view.findViewById<DanceProgressView>(com.sjm.baozi.R.id.layout_load)
        layoutLoad.playAnimation()

        super.onViewCreated(view, savedInstanceState)
    }
}
