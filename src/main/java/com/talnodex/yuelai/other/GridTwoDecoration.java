/*
 * Spaces a two-column grid. Even adapter positions get half the spacing on the right and odd ones
 * half on the left, so the middle gap is made of both halves and the outer edges stay flush.
 */
package com.talnodex.yuelai.other;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridTwoDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int bottomSpacing;
    private boolean includeLastRow;

    public GridTwoDecoration(int spacing, int bottomSpacing, boolean includeLastRow) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
        this.includeLastRow = includeLastRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        if (position % 2 == 0) {
            // The half is truncated, so spacing 15 gives 7 on each side and a gap of 14.
            outRect.right = (int) (spacing / 2f);
        } else {
            outRect.left = (int) (spacing / 2f);
        }
        outRect.bottom = bottomSpacing;

        int itemCount = parent.getAdapter().getItemCount();
        // The last two positions lose their bottom inset unless includeLastRow is set.
        if (!includeLastRow && itemCount - position - 1 < 2) {
            outRect.bottom = 0;
        }
    }
}
