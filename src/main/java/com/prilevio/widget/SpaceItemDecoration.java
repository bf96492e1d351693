package com.prilevio.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space (px, may be negative to draw items closer) between the rows and columns of a grid,
 * never around its outer edge. A non-grid list only gets it between rows.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int column = position % spanCount;
        // Column c of n gets c*space/n on its left and the rest on its right, so every gap is
        // space wide and the outer edges stay flush.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        int lastRow = (state.getItemCount() - 1) / spanCount;
        outRect.bottom = position / spanCount < lastRow ? space : 0;
    }
}
