/*
 * Decorates a RecyclerView with separators between items. Each separator is either a drawable
 * sized by its intrinsic dimensions or a filled rectangle of a set size and colour. Each
 * constructor picks the draw type and sets up only the resource that type needs, and the chainable
 * setters then adjust orientation and whether the first or last separator is left out.
 * getItemOffsets reserves space after each item, to the right or below, and onDraw paints into
 * that same space, so both must use the same size for the separator to sit between items.
 */
package com.talnodex.yuelai.read.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义分割RecycleView分割线
 */
public class TopicRecycleViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Thickness in pixels, used only in paint mode; drawable mode takes its size from the drawable
     * instead.
     */
    private int dividerSize = 5;
    private Paint paint = null;
    private Drawable drawable = null;
    private int orientation = LinearLayoutManager.VERTICAL;
    private boolean skipFirst = false;
    /**
     * The last separator is left out by default, so no line follows the final item unless this is
     * turned off.
     */
    private boolean skipLast = true;
    /**
     * Chosen by whichever constructor runs; every switch below uses it to pick between paint and
     * drawable.
     */
    private DrawType drawType;
    /**
     * 绘制方式
     */
    public enum DrawType {
        USE_PAINT(1), USE_DRAWABLE(2);

        private DrawType(int type) {
            this.type = type;
        }

        private final int type;

        public int getType() {
            return type;
        }
    }

    /**
     * 构造分割线一
     *
     * @param drawableRes 通过图形的长宽控制分割线
     */
    public TopicRecycleViewDivider(Context context, int drawableRes) {
        // paint stays null here, which is safe only because drawType sends every switch to the
        // drawable branch.
        drawType = DrawType.USE_DRAWABLE;
        drawable = ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * 构造分割线二，通过画笔画出分割线
     *
     * @param dividerSize  分割线的尺寸
     * @param defaultColor 分割线的颜色
     */
    public TopicRecycleViewDivider(int dividerSize, @ColorInt int defaultColor) {
        drawType = DrawType.USE_PAINT;
        this.dividerSize = dividerSize;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(defaultColor);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制水平分割线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Lines span the inner width, from the left padding to the measured width minus the right
        // padding.
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        int index = 0;
        // Children are walked by their index among attached views. With skipLast the loop stops at
        // the last child instead of skipping it, so nothing is drawn after it.
        while (index < childSize) {
            if (skipFirst && index == 0) {
                index = index + 1;
                continue;
            }
            if (skipLast && index == childSize - 1) {
                break;
            }
            View child = parent.getChildAt(index);
            if (child.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts just past the child's bottom margin, inside the space
                // getItemOffsets reserved. For example, a child with bottom 200 and bottom margin
                // 8, in paint mode with size 5, gets a rectangle from y 208 to 213.
                int top = child.getBottom() + params.bottomMargin;
                int bottom;
                switch (drawType) {
                    case USE_DRAWABLE:
                        bottom = top + drawable.getIntrinsicHeight();
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(c);
                        break;
                    case USE_PAINT:
                        bottom = top + dividerSize;
                        c.drawRect(left, top, right, bottom, paint);
                        break;
                }
            }
            index = index + 1;
        }
    }

    /**
     * 绘制垂直分割线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Vertical lines span the inner height, from the top padding to the measured height minus
        // the bottom padding.
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childSize = parent.getChildCount();
        int index = 0;
        while (index < childSize) {
            if (skipFirst && index == 0) {
                index = index + 1;
                continue;
            }
            if (skipLast && index == childSize - 1) {
                break;
            }
            View child = parent.getChildAt(index);
            if (child.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Mirrors the horizontal case: the line starts after the child's right margin and
                // is as wide as the drawable or dividerSize.
                int left = child.getRight() + params.rightMargin;
                int right;
                switch (drawType) {
                    case USE_DRAWABLE:
                        right = left + drawable.getIntrinsicWidth();
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(c);
                        break;
                    case USE_PAINT:
                        right = left + dividerSize;
                        c.drawRect(left, top, right, bottom, paint);
                        break;
                }
            }
            index = index + 1;
        }
    }

    /**
     * 设置分割线方向（校验的是当前已设置的方向）
     *
     * @param orientation {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}
     */
    public TopicRecycleViewDivider setOrientation(int orientation) {
        if (this.orientation != LinearLayoutManager.VERTICAL && this.orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("Parameter of orientation is error. Please see LinearLayoutManager ...");
        }
        this.orientation = orientation;
        return this;
    }


    /**
     * 是否跳过第一条分割线
     */
    public TopicRecycleViewDivider setSkipFirst(boolean skipFirst) {
        this.skipFirst = skipFirst;
        return this;
    }

    /**
     * 是否跳过最后一条分割线
     */
    public TopicRecycleViewDivider setSkipLast(boolean skipLast) {
        this.skipLast = skipLast;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adapter position of this view, compared with the item count from state to recognise the
        // first and last items.
        int position = parent.getChildAdapterPosition(view);
        //是否跳过第一条分割线
        if (skipFirst && position == 0) {
            // Returning early keeps the offsets set by the superclass, so no space is reserved for
            // this item's separator.
            return;
        }
        int count = state.getItemCount();
        //是否跳过最后一条分割线
        if (skipLast && position == count - 1) {
            return;
        }
        // Horizontal lists put the gap on the right of each item and vertical lists put it below.
        // The gap equals the width or height that onDraw paints there.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            int size = 0;
            switch (drawType) {
                case USE_DRAWABLE:
                    size = drawable.getIntrinsicWidth();
                    break;
                case USE_PAINT:
                    size = dividerSize;
                    break;
            }
            outRect.set(0, 0, size, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            int size = 0;
            switch (drawType) {
                case USE_DRAWABLE:
                    size = drawable.getIntrinsicHeight();
                    break;
                case USE_PAINT:
                    size = dividerSize;
                    break;
            }
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A vertical list stacks its items, so its separators are horizontal lines, and the
        // reverse holds for horizontal lists. Any orientation other than vertical falls through to
        // vertical lines.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }
}
