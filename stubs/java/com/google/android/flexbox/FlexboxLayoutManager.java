// Stand-in for flexbox-layout (com.google.android.flexbox), which no registry serves: only the members this app calls.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the RecyclerView's items left to right, starting a new line when the next item does not fit
 * (with {@link FlexWrap#WRAP}); within a line items are centred vertically when align-items is
 * {@link AlignItems#CENTER}, else top-aligned. Lines are packed at the start (row direction,
 * flex-start justification, the settings this app uses). Scrolls vertically.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexWrap;
    private int alignItems;
    // Only FlexDirection.ROW and JustifyContent.FLEX_START (this app's settings) are laid out.
    private int flexDirection;
    private int justifyContent;
    private int scrollOffset;
    private int contentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left;
        int lineTop = getPaddingTop();
        int lineHeight = 0;
        List<View> line = new ArrayList<>();
        List<Integer> lineX = new ArrayList<>();
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child) + margins(child, true);
            int h = getDecoratedMeasuredHeight(child) + margins(child, false);
            if (flexWrap == FlexWrap.WRAP && !line.isEmpty() && x + w > right) {
                placeLine(line, lineX, lineTop, lineHeight);
                line.clear();
                lineX.clear();
                lineTop += lineHeight;
                lineHeight = 0;
                x = left;
            }
            line.add(child);
            lineX.add(x + ((RecyclerView.LayoutParams) child.getLayoutParams()).leftMargin);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        placeLine(line, lineX, lineTop, lineHeight);
        contentHeight = lineTop + lineHeight + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    /** Places a line's views at the given x, top-aligned or centred in the line. */
    private void placeLine(List<View> line, List<Integer> lineX, int lineTop, int lineHeight) {
        for (int i = 0; i < line.size(); i++) {
            View child = line.get(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            int top = lineTop + lp.topMargin;
            if (alignItems == AlignItems.CENTER) {
                top = lineTop + (lineHeight - h - margins(child, false)) / 2 + lp.topMargin;
            }
            int x = lineX.get(i);
            layoutDecorated(child, x, top, x + w, top + h);
        }
    }

    private int margins(View child, boolean horizontal) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(scrollOffset + dy, max));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
