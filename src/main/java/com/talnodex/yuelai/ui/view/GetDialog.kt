/*
 * Builds the app's modal popups on demand from static companion methods. Each one inflates a
 * layout, styles its root and buttons with rounded drawables from QUtils, and wires clicks to an
 * OnClick callback that receives a small integer choice. It then sizes the window from the screen
 * width and shows it on the activity's decor view. Every PopupWindow method dims the activity with
 * QUtils.setBackgroundAlpha(0.7f) before showing and attaches MyDismiss or MyOnDismissListener,
 * which restore alpha 1 on close, so the dim and its restore always come as a pair. IsOperation
 * instead uses a platform AlertDialog and leaves the alpha untouched. No state is kept between
 * calls; each call builds a fresh window.
 */
package com.talnodex.yuelai.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talnodex.yuelai.R
import com.talnodex.yuelai.inf.OnRecyclerViewClickListener
import com.talnodex.yuelai.other.GlideRoundedCornersTransform
import com.talnodex.yuelai.other.GridForeDecoration
import com.talnodex.yuelai.other.SpaceItemDecoration
import com.talnodex.yuelai.ui.adapter.CheckRuleAdapter
import com.talnodex.yuelai.ui.adapter.IconAdapter
import com.talnodex.yuelai.utils.QUtils
import com.talnodex.yuelai.utils.ScreenSizeUtils
import com.talnodex.yuelai.utils.ScreenUtils

class GetDialog {

    /**
     * Single callback type for every dialog here. The int is a button index whose meaning differs
     * per method, or, in iconChangeDialog, the tapped grid position.
     */
    interface OnClick {
        fun click(position: Int)
    }

    companion object {
        /**
         * Text-only popup with no buttons of its own, so it closes only when the focusable window
         * is dismissed, for example by the back key; MyOnDismissListener then undoes the dimming.
         */
        fun showMessage(activity: Activity, message: String?) {
            QUtils.setBackgroundAlpha(0.7f, activity)
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_show_message, null)
            val popupWindow = PopupWindow(view)
            val tvMessage = view.findViewById<TextView>(R.id.dialogShow_message)
            tvMessage.background =
                QUtils.getGradientDrawable(activity, 8, R.color.white)
            tvMessage.text = message
            popupWindow.setOnDismissListener(MyOnDismissListener(activity))
            // Width is the screen width minus the pixel value dip2px returns for 90. If that value
            // is 270, a 1080-pixel screen gives a 810-pixel window.
            popupWindow.width = ScreenSizeUtils.getInstance(activity).screenWidth - QUtils.dip2px(activity,90F)
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Being focusable lets the popup take key input, so the back key reaches it and can
            // dismiss it.
            popupWindow.isFocusable = true
            popupWindow.animationStyle = R.style.sign_pop_anim
            // A fully transparent drawable, so only the rounded white drawable set on the inflated
            // layout is visible.
            popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
            popupWindow.showAtLocation(activity.window.decorView, Gravity.CENTER, -1, -2)
        }

        /*
    是否操作
     */
        fun IsOperation(
            activity: Activity?,
            title: String,
            suretext: String?,
            click: OnClick
        ) {
            // With a null activity nothing is shown and click is never invoked.
            if (activity == null) return
            val dialog = AlertDialog.Builder(activity)
            // An empty title skips setTitle, so the dialog shows only the message.
            if (title.isNotEmpty()) {
                dialog.setTitle(title)
            }
            dialog.setMessage(suretext)
            // Cancel just dismisses without calling back, so the caller only ever hears about
            // confirmation.
            dialog.setNegativeButton(
                activity.resources.getString(R.string.splashactivity_cancle)
            ) { dialogInterface, _ -> dialogInterface.dismiss() }
            // Confirm reports 0; the AlertDialog closes itself after a button press, so no
            // explicit dismiss is needed here.
            dialog.setPositiveButton(
                activity.resources.getString(R.string.public_sure)
            ) { _, _ -> click.click(0) }
            dialog.create().show()
        }

        /**
         * 标题，内容，两个按钮操作，单页
         * activity
         * title:标题内容：可空
         * message：内容
         * btNames: 按钮名称可空 0：确定按钮 1：取消按钮
         * click：点击监听：0确定按钮 1取消按钮
         * operation：操作点击后是否关闭窗口，true 一直显示  false 点击一次后关闭
         */
        @SuppressLint("CheckResult")
        fun titleMessageWindow(
            activity: Activity, title: String?, message: String?,
            btNames: Array<String>?,
            click: OnClick?, operation: Boolean
        ) {
            QUtils.setBackgroundAlpha(0.7f, activity)
            val view =
                LayoutInflater.from(activity).inflate(R.layout.dialog_title_message, null)
            val popupWindow = PopupWindow(view)
            val tvTitle = view.findViewById<TextView>(R.id.dialogTitle_title)
            val tvMessage = view.findViewById<TextView>(R.id.dialogTitle_message)
            val tvSubmit = view.findViewById<TextView>(R.id.dialogTitle_submit)
            val tvCancel = view.findViewById<TextView>(R.id.dialogTitle_cancel)
            val layoutRoot =
                view.findViewById<LinearLayout>(R.id.dialogTitle_layout_root)
            layoutRoot.background =
                QUtils.getGradientDrawable(activity, 10, R.color.white)
            tvTitle.text = title
            tvMessage.text = message
            // A non-null btNames must hold at least two entries: index 0 labels submit and index 1
            // labels cancel. When it is null, the texts from the layout stay.
            if (null != btNames) {
                tvSubmit.text = btNames[0]
                tvCancel.text = btNames[1]
            }
            tvCancel.background = QUtils.getGradientDrawable(
                activity, 17, R.color.white, 1,
                R.color.search_all_ranking4
            )
            tvSubmit.background = QUtils.getGradientDrawable(activity, 17, R.color.theme_color)
            tvSubmit.setOnClickListener {
                // With operation true the window stays open, and each tap fires the callback
                // again. With false it closes before the callback runs, so the alpha is already
                // restored.
                if (!operation) popupWindow.dismiss()
                // A null click still lets the window close, but the choice is not reported.
                click?.click(0)
            }
            tvCancel.setOnClickListener {
                if (!operation) popupWindow.dismiss()
                click?.click(1)
            }
            popupWindow.setOnDismissListener(MyOnDismissListener(activity))
            // Same sizing as showMessage but with a 76 margin. If dip2px returns 228, a 1080-pixel
            // screen gives 852 pixels.
            popupWindow.width =
                ScreenSizeUtils.getInstance(activity).screenWidth - QUtils.dip2px(
                    activity,
                    76F
                )
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.isFocusable = true
            popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
            popupWindow.animationStyle = R.style.sign_pop_anim
            popupWindow.showAtLocation(
                activity.window.decorView,
                Gravity.CENTER,
                -1,
                -1
            )
        }

        fun titleMessageTwoDialog(
            activity: Activity,
            title: String,
            message: String,
            t1: String,
            t2: String,
            onClick: OnClick
        ) {
            QUtils.setBackgroundAlpha(0.7f, activity)
            val view =
                LayoutInflater.from(activity).inflate(R.layout.title_two_dialog, null)
            val popupWindow = PopupWindow(view)
            val root: ConstraintLayout = view.findViewById(R.id.titleTwo_root)
            view.findViewById<TextView>(R.id.titleTwo_tv_title).text = title
            view.findViewById<TextView>(R.id.titleTwo_tv_message).text = message
            val t1Tv: TextView = view.findViewById(R.id.titleTwo_tv_t1)
            val t2Tv: TextView = view.findViewById(R.id.titleTwo_tv_t2)
            t1Tv.text = t1
            t2Tv.text = t2
            // Built inline rather than through QUtils: solid white with the converted 10 radius on
            // all four corners.
            root.background = GradientDrawable().apply {
                setColor(ResourcesCompat.getColor(activity.resources, R.color.white, null))
                cornerRadius = QUtils.dip2px(activity, 10F).toFloat()
            }
            // The callback runs before dismiss, so the caller reacts while the popup is still
            // shown and the background is still dimmed. t1 reports 0 and t2 reports 1.
            t1Tv.setOnClickListener {
                onClick.click(0)
                popupWindow.dismiss()
            }
            t2Tv.setOnClickListener {
                onClick.click(1)
                popupWindow.dismiss()
            }
            popupWindow.setOnDismissListener(MyDismiss(activity))
            popupWindow.isFocusable = true
            // Takes 80% of ScreenUtils' width, truncated. A 1080-pixel width gives 864.
            popupWindow.width = (ScreenUtils.getDmWidth() * 0.8F) .toInt()
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.animationStyle = R.style.sign_pop_anim
            popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
            popupWindow.showAtLocation(activity.window.decorView, Gravity.CENTER, -1,-2)
        }

        /*
    图标切换样式
     */
        fun iconChangeDialog(activity: Activity, choose: OnClick) {
            QUtils.setBackgroundAlpha(0.7f, activity)
            val view = LayoutInflater.from(activity).inflate(R.layout.icon_dialog, null)
            val popupWindow = PopupWindow(view)
            val root: ConstraintLayout = view.findViewById(R.id.dialogIcon_root)
            val rv: RecyclerView = view.findViewById(R.id.dialogIcon_rv)
            root.background = GradientDrawable().apply {
                setColor(ResourcesCompat.getColor(activity.resources, R.color.white, null))
                val radius = QUtils.dip2px(activity, 10F).toFloat()
                // cornerRadii holds an x/y pair per corner, in the order top-left, top-right,
                // bottom-right, bottom-left. Only the top corners are rounded, which suits a sheet
                // anchored to the bottom edge.
                cornerRadii = floatArrayOf(radius, radius, radius, radius, 0F, 0F, 0F, 0F)
            }
            // Icons are laid out four per row.
            rv.layoutManager = GridLayoutManager(activity, 4)
            rv.addItemDecoration(GridForeDecoration(0, QUtils.dip2px(activity, 10F), false))
            rv.adapter = IconAdapter(activity, object : OnRecyclerViewClickListener {
                // The adapter's position is forwarded unchanged, then the sheet closes, which
                // triggers MyDismiss.
                override fun click(position: Int) {
                    choose.click(position)
                    popupWindow.dismiss()
                }
            })
            popupWindow.setOnDismissListener(MyDismiss(activity))
            popupWindow.isFocusable = true
            // Full width and wrapped height, shown with Gravity.BOTTOM so it sits along the bottom
            // of the decor view.
            popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.animationStyle = R.style.sign_pop_anim
            popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
            popupWindow.showAtLocation(
                activity.window.decorView,
                Gravity.BOTTOM,
                -1,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * Restores alpha 1 on dismissal, the same effect as MyOnDismissListener. It holds the
         * activity for as long as the popup keeps the listener.
         */
        class MyDismiss(private var activity: Activity) : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                QUtils.setBackgroundAlpha(1f, activity)
            }
        }

        /************* 添加到书架提示窗 ****************/
        @SuppressLint("CheckResult")
        fun addShelfWindow(activity: Activity, pic: String, onclick: OnClick) {
            QUtils.setBackgroundAlpha(0.7f, activity)
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_add_shelf, null)
            val popupWindow = PopupWindow(view)
            val layout = view.findViewById<LinearLayout>(R.id.dialogShelf_layout_root)
            val tvCancel = view.findViewById<TextView>(R.id.dialogShelf_tv_cancel)
            val tvAddShelf = view.findViewById<TextView>(R.id.dialogShelf_tv_addShelf)
            val ivIcon = view.findViewById<ImageView>(R.id.dialogShelf_iv_icon)
            layout.background =
                QUtils.getGradientDrawable(activity, 10, R.color.white)

            //图片尺寸跟随屏幕宽度变化
            val params = ivIcon.layoutParams
            // Cover size follows the screen. A 1080-pixel width gives 226 (1080 × 0.21 = 226.8,
            // truncated), and the height is 226 × 1.32 = 298.32, truncated to 298.
            params.width = (ScreenUtils.getDmWidth() * 0.21f).toInt()
            params.height = (params.width * 1.32f).toInt()
            QUtils.loadImage(
                ivIcon, pic, GlideRoundedCornersTransform(
                    activity, 4F,
                    GlideRoundedCornersTransform.CornerType.RIGHT
                )
            )
            ivIcon.visibility = View.GONE
            tvCancel.background = QUtils.getGradientDrawable(
                activity, 17, R.color.white, 1,
                R.color.search_all_ranking4
            )
            tvAddShelf.background = QUtils.getGradientDrawable(activity,17, R.color.theme_color)
            // Dismiss runs first, so the alpha is restored before the caller acts. Cancel reports
            // 1 and add-to-shelf reports 0, matching titleMessageWindow's order.
            tvCancel.setOnClickListener {
                popupWindow.dismiss()
                onclick.click(1)
            }

            //确定添加书架数据
            tvAddShelf.setOnClickListener {
                popupWindow.dismiss()
                onclick.click(0)
            }
            popupWindow.setOnDismissListener(MyDismiss(activity))
            popupWindow.width = ScreenUtils.getDmWidth() - QUtils.dip2px(activity,76F)
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.isFocusable = true
            popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
            popupWindow.animationStyle = R.style.sign_pop_anim
            popupWindow.showAtLocation(activity.window.decorView, Gravity.CENTER, -1, -1)
        }

        fun commonConfirmPop(activity: Activity, title: String, textHint: String, onclick: OnClick) {
            QUtils.setBackgroundAlpha(0.7f, activity)
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_confirm, null)
            val popupWindow = PopupWindow(view)
            val layout = view.findViewById<LinearLayout>(R.id.dialogShelf_layout_root)
            val tvCancel = view.findViewById<TextView>(R.id.dialog_cancel)
            val tvConfirm = view.findViewById<TextView>(R.id.dialog_confirm)
            val tv_title = view.findViewById<TextView>(R.id.tv_title)
            val tv_hint = view.findViewById<TextView>(com.sjm.baozi.R.id.tv_hint)
            val layoutRel = view.findViewById<RelativeLayout>(R.id.layout)
            layout.background =
                QUtils.getGradientDrawable(activity, 10, R.color.white)
            tv_title.text = title
            tv_hint.text = textHint
            tvCancel.background = QUtils.getGradientDrawable(
                activity, 17, R.color.white, 1,
                R.color.search_all_ranking4
            )
            tvConfirm.background = QUtils.getGradientDrawable(activity,17, R.color.theme_color)
            // Every caller reads 0 as cancel and any other choice as confirm.
            tvCancel.setOnClickListener {
                // Unlike titleMessageWindow and addShelfWindow, here 0 means cancel and 1 means
                // confirm.
                popupWindow.dismiss()
                onclick.click(0)
            }
            tvConfirm.setOnClickListener {
                popupWindow.dismiss()
                onclick.click(1)
            }
            // 拦截背景点击
            layoutRel.setOnClickListener { }

            popupWindow.setOnDismissListener(MyDismiss(activity))
            // The window covers the whole screen, and the empty click listener on layoutRel
            // consumes taps on the surrounding area, so touches neither close the popup nor reach
            // the activity below.
            popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            popupWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Not focusable, so the popup does not take the back key. In this method, only the two
            // buttons dismiss it.
            popupWindow.isFocusable = false
            popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
            popupWindow.animationStyle = R.style.sign_pop_anim
            popupWindow.showAtLocation(activity.window.decorView, Gravity.CENTER, -1, -1)
        }
        fun checkRule(
            activity: Activity,
            ruleList: List<String>,
            title: String,
            type: Int
        ) {
            QUtils.setBackgroundAlpha(0.7f, activity)
            val view =
                LayoutInflater.from(activity).inflate(R.layout.diaolog_check_rule, null)
            val popupWindow = PopupWindow(view)
            val rv = view.findViewById<RecyclerView>(R.id.dialogRule_rv)
            val tvTitle = view.findViewById<TextView>(R.id.dialogRule_tv_title)
            val tvTip = view.findViewById<TextView>(R.id.dialogRule_tv_tip)
            val tvSubmit = view.findViewById<TextView>(R.id.dialogRule_tv_submit)
            val layoutRoot = view.findViewById<LinearLayout>(R.id.dialogRule_layout_root)
            // Only type 2 shows the tip. Any other value leaves the tip with whatever visibility
            // the layout declares.
            if (type == 2) {
                tvTip.visibility = View.VISIBLE
            }
            // The submit button is forced visible whatever the layout says. It is the only control
            // here that closes the popup, and it reports nothing back.
            tvSubmit.visibility = View.VISIBLE
            tvSubmit.background = QUtils.getGradientDrawable(
                activity, 22, R.color.theme_color
            )
            tvSubmit.setOnClickListener { popupWindow.dismiss() }
            tvTitle.text = title
            tvTitle.background = QUtils.getGradientDrawable(
                activity, 8, R.color.theme_color
            )
            layoutRoot.background =
                QUtils.getGradientDrawable(activity, 8, R.color.white)
            val manager = LinearLayoutManager(activity)
            manager.orientation = LinearLayoutManager.VERTICAL
            val adapter = CheckRuleAdapter(activity, ruleList)
            // Adds spacing between rule rows using the converted 10 value as the middle argument.
            rv.addItemDecoration(
                SpaceItemDecoration(0, QUtils.dip2px(activity, 10F), 0)
            )
            rv.layoutManager = manager
            rv.adapter = adapter
            // checkRule and showMessage use MyOnDismissListener. It behaves the same as MyDismiss,
            // restoring alpha 1 when the popup closes.
            popupWindow.setOnDismissListener(MyOnDismissListener(activity))
            popupWindow.width = ScreenSizeUtils.getInstance(activity).screenWidth - QUtils.dip2px(activity,90F)
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.isFocusable = true
            popupWindow.animationStyle = R.style.sign_pop_anim
            popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
            popupWindow.showAtLocation(activity.window.decorView, Gravity.CENTER, -1, -2)
        }

        /**
         * Restores the activity's alpha to 1 when the popup closes, undoing the 0.7 dim applied
         * before showing.
         */
        class MyOnDismissListener(private val activity: Activity) : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                QUtils.setBackgroundAlpha(1F, activity)
            }
        }
    }
}
