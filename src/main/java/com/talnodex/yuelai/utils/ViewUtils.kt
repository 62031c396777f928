/*
 * Adds radio buttons to a RadioGroup and loads remote images into an ImageView through Glide.
 * addButtonView picks a button layout by a numeric type and sets its size and margins. It then
 * gives the button its index and name and adds it to the group. setImageBg extracts a Palette from
 * the loaded bitmap and passes two swatch colors with the bitmap to BitmapEffects.applyGradient.
 * setImageBgVague blurs the bitmap and shows it directly. The image helpers keep no state, and
 * their work runs in callbacks once Glide delivers the bitmap.
 */
package com.talnodex.yuelai.utils

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.widget.ImageView
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.view.BitmapEffects

class ViewUtils {
    companion object {
        /**
         * Any type outside 1 to 5 leaves rb null, so nothing is added. Buttons are inflated with a
         * null parent, so the root layout_* attributes in each XML are dropped and the params
         * built here, or the group's defaults, apply instead.
         */
        @SuppressLint("ResourceType")
        fun addButtonView(
            view: RadioGroup,
            index: Int,
            name: String,
            type: Int = 1 // 1 菜单， 2 普通， 3 下载， 4 小字号且默认选中第一项， 5 剧集
        ) {
            var rb: RadioButton? = null
            var param: RadioGroup.LayoutParams? = null
            if (type == 1) {
                rb = LayoutInflater.from(view.context)
                    .inflate(R.layout.common_menu_rb_button, null) as RadioButton

                FontUtils.setTextBold(rb)

            } else if (type == 2) {
                // Types 2, 4 and 5 build the same wrap-content params with a 16dp left margin and
                // a 5dp right margin.
                param = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                param.setMargins(
                    QUtils.dip2px(view.context, 16f),
                    0,
                    QUtils.dip2px(view.context, 5f),
                    0
                )
                rb = LayoutInflater.from(view.context)
                    .inflate(R.layout.common_rb_button, null) as RadioButton
            } else if (type == 3) {
                // Download buttons wrap their content and get no margins.
                param = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                rb = LayoutInflater.from(view.context)
                    .inflate(R.layout.common_download_rb_button, null) as RadioButton

                FontUtils.setTextBold(rb)

            } else if (type == 4) {
                param = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                param.setMargins(
                    QUtils.dip2px(view.context, 16f),
                    0,
                    QUtils.dip2px(view.context, 5f),
                    0
                )
                rb = LayoutInflater.from(view.context)
                    .inflate(R.layout.common_rb_button, null) as RadioButton
                // Type 4 uses the same layout as type 2, with the text set to 13sp.
                rb.textSize = 13f
            } else if (type == 5) {
                param = RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
                param.setMargins(
                    QUtils.dip2px(view.context, 16f),
                    0,
                    QUtils.dip2px(view.context, 5f),
                    0
                )
                rb = LayoutInflater.from(view.context)
                    .inflate(R.layout.video_episode_rb_button, null) as RadioButton
            }

            if (rb != null) {
                // The index serves as both the view id and the tag, so a checked id maps straight
                // back to its position. Repeating an index within one group gives two buttons the
                // same id.
                rb.id = index
                rb.text = name
                rb.tag = index
                // The check is set before addView so that RadioGroup records this child as its
                // checked button when it is added.
                if (index == 0 && type == 4) {
                    rb.isChecked = true
                }
                // Type 1 carries no params, so the group's default layout params apply.
                if (param == null) {
                    view.addView(rb)
                } else {
                    view.addView(rb, param)
                }
            }
        }

        /**
         * Loads url as a bitmap and colors imageView with a gradient derived from the image.
         * Unlike setImageBgVague, it does not check whether the view is attached.
         */
        fun setImageBg(imageView: ImageView, url: String) {
            // A SimpleTarget built without a size makes Glide load the image at its original size.
            val callback = object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    // generate with a listener extracts colors off the main thread and calls
                    // onGenerated back on the main thread.
                    Palette.from(resource)
                        .generate(object : Palette.PaletteAsyncListener {
                            override fun onGenerated(palette: Palette?) {
                                if (palette == null) {
                                    return
                                }
                                // Passing 0 as the default makes 0 mean that the swatch is absent.
                                // The code tries dark vibrant with vibrant first, then dark muted
                                // with muted, and falls back to light muted with light vibrant,
                                // which may both still be 0.
                                if (palette.getDarkVibrantColor(0) != 0) {
                                    BitmapEffects.applyGradient(
                                        palette.getDarkVibrantColor(0),
                                        palette.getVibrantColor(0),
                                        resource,
                                        imageView,
                                    )
                                } else if (palette.getDarkMutedColor(0) != 0) {
                                    BitmapEffects.applyGradient(
                                        palette.getDarkMutedColor(0),
                                        palette.getMutedColor(0),
                                        resource,
                                        imageView,
                                    )
                                } else {
                                    BitmapEffects.applyGradient(
                                        palette.getLightMutedColor(0),
                                        palette.getLightVibrantColor(0),
                                        resource,
                                        imageView,
                                    )
                                }
                            }
                        })
                }
            }
            Glide.with(imageView.context)
                .asBitmap()
                .load(url)
                .into(callback)
        }

        /**
         * Returns without loading anything when the view is not attached to a window.
         */
        fun setImageBgVague(imageView: ImageView, url: String) {
            if (!imageView.isAttachedToWindow) {
                return
            }
            val callback = object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?,
                ) {
                    // The bitmap is blurred with radius 25f. A null result leaves the current
                    // image unchanged.
                    val blurBitmap = BitmapEffects.blur(imageView.context, resource, 25f)
                    if (blurBitmap != null) {
                        imageView.setImageBitmap(blurBitmap)
                    }
                }
            }
            Glide.with(imageView.context)
                .asBitmap()
                .load(url)
                .into(callback)
        }
    }
}
