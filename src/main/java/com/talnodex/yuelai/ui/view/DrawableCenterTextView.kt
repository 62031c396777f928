package com.talnodex.yuelai.ui.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose left drawable and text are centred together as one group.
 */
class DrawableCenterTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        val left = compoundDrawables[0]
        if (left != null) {
            // The group is placed by translating, so the text itself has to start at the left.
            val start = Gravity.START or Gravity.CENTER_VERTICAL
            if (gravity != start) gravity = start
            val textWidth = paint.measureText(text.toString())
            val bodyWidth = textWidth + compoundDrawablePadding + left.intrinsicWidth
            val free = width - paddingLeft - paddingRight - bodyWidth
            if (free > 0) {
                canvas.save()
                canvas.translate(free / 2, 0f)
                super.onDraw(canvas)
                canvas.restore()
                return
            }
        }
        super.onDraw(canvas)
    }
}
