/*
 * Spaces a four-column grid of RecyclerView items. Adapter position modulo 4 picks each item's
 * horizontal insets, with no inset on the outer edges. Every item gets the same bottom inset,
 * except those near the end when includeLastRow is false.
 */
package com.talnodex.yuelai.other;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridForeDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int bottomSpacing;
    private boolean includeLastRow;

    public GridForeDecoration(int spacing, int bottomSpacing, boolean includeLastRow) {
        // Stored at two thirds of the given value. With 30 passed in it becomes 20, so columns 0
        // to 3 get right 30; left 10, right 20; left 20, right 10; and left 30. Each inner gap
        // then totals 40.
        this.spacing = (int) (spacing / 1.5f);
        this.bottomSpacing = bottomSpacing;
        this.includeLastRow = includeLastRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int column = position % 4;
        if (column == 0) {
            outRect.right = (int) (spacing * 1.5);
        } else if (column == 1) {
            outRect.left = (int) (spacing / 2.0f);
            outRect.right = spacing;
        } else if (column==2){
            outRect.left = spacing;
            outRect.right = (int) (spacing / 2.0f);
        }else {
            outRect.left = (int) (spacing * 1.5);
        }
        outRect.bottom = bottomSpacing;
        int itemCount = parent.getAdapter().getItemCount();
        // Positions with fewer than four items after them lose the bottom inset. With 10 items,
        // positions 6 to 9 are cleared.
        if (!includeLastRow && itemCount - position - 1 < 4) {
            outRect.bottom = 0;
        }
    }
}
