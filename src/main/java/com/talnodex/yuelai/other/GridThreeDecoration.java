/*
 * Spaces a three-column grid of RecyclerView items. Adapter position modulo 3 picks the column,
 * the outer edges stay flush, and the two inner gaps are built from split insets. A bottom inset
 * can be dropped near the list's end.
 */
package com.talnodex.yuelai.other;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridThreeDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int sideSpacing;
    private int bottomSpacing;
    private boolean includeLastRow;

    public GridThreeDecoration(int spacing, int bottomSpacing, boolean includeLastRow) {
        this.spacing = spacing;
        // Side insets use two thirds of the given spacing, and the spacing field itself is not
        // read in getItemOffsets. With 30 the side spacing is 20, so columns get 0/20, 10/10 and
        // 20/0, and each inner gap is 30.
        this.sideSpacing = (int) (spacing / 1.5f);
        this.bottomSpacing = bottomSpacing;
        this.includeLastRow = includeLastRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int column = position % 3;
        if (column == 0) {
            outRect.left = 0;
            outRect.right = sideSpacing;
        } else if (column == 1) {
            outRect.left = (int) (sideSpacing / 2.0f);
            outRect.right = (int) (sideSpacing / 2.0f);
        } else {
            outRect.left = sideSpacing;
            outRect.right = 0;
        }
        outRect.bottom = bottomSpacing;
        int itemCount = parent.getAdapter().getItemCount();
        // The last three positions lose the bottom inset when includeLastRow is false. For
        // example, with 7 items that is positions 4 to 6.
        if (!includeLastRow && itemCount - position - 1 < 3) {
            outRect.bottom = 0;
        }
    }

}
