/*
 * Menus are laid out beyond the row's right edge, so opening a row means scrolling this view
 * horizontally from 0 to menuWidth. As it scrolls, the content slides left and the menus slide in.
 * Dragging sets the scroll directly through dragBy, while smoothOpen and smoothClose animate it
 * with a Scroller advanced in computeScroll. OnSwipeItemTouchListener picks the row to move and
 * remembers the one open row across gestures.
 */
package com.prilevio.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row whose menu buttons sit behind a left swipe. The first child is the row's content and
 * fills it; every further child is a menu view, laid out in order to the right of the content
 * at the content's height. Swiping is driven by {@link OnSwipeItemTouchListener} on the
 * RecyclerView.
 */
public class SwipeItemLayout extends ViewGroup {
    private final Scroller scroller;
    /**
     * Sum of the menu widths, recomputed on each layout and the largest scroll a row can reach; it
     * is 0 before the first layout.
     */
    private int menuWidth;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = getChildAt(0);
        if (main == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChildWithMargins(main, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams mainLp = (MarginLayoutParams) main.getLayoutParams();
        // Only the content decides the row's size, padding and margins included; the menus add no
        // width.
        int width = resolveSize(main.getMeasuredWidth() + mainLp.leftMargin + mainLp.rightMargin
                + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(main.getMeasuredHeight() + mainLp.topMargin + mainLp.bottomMargin
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Menus are forced to the row's inner height. Their width comes from their own layout
        // width against an unspecified parent, so a fixed width is used as given.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int menuWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    menu.getLayoutParams().width);
            menu.measure(menuWidthSpec, menuHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        if (main == null) {
            return;
        }
        MarginLayoutParams mainLp = (MarginLayoutParams) main.getLayoutParams();
        int left = getPaddingLeft() + mainLp.leftMargin;
        int top = getPaddingTop() + mainLp.topMargin;
        main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        // Menus start at the right inner edge and run outward. With a 1080 px row, no padding and
        // menus 200 and 150 px wide, they take 1080-1280 and 1280-1430, and menuWidth is 350.
        int x = getWidth() - getPaddingRight();
        menuWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            menu.layout(x, getPaddingTop(), x + menu.getMeasuredWidth(), getPaddingTop() + menu.getMeasuredHeight());
            x += menu.getMeasuredWidth();
            menuWidth += menu.getMeasuredWidth();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    private void dragBy(int dx) {
        // Stops a running animation first; otherwise computeScroll would overwrite the drag on the
        // next frame.
        scroller.abortAnimation();
        // Clamped to 0..menuWidth: at scroll 300 with menuWidth 350, dx 100 gives 350 and dx -400
        // gives 0.
        scrollTo(Math.max(0, Math.min(menuWidth, getScrollX() + dx)), 0);
    }

    public void smoothOpen() {
        smoothScrollTo(menuWidth);
    }

    public void smoothClose() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        scroller.abortAnimation();
        // Runs for 250 ms from the current scroll, so an interrupted drag or animation continues
        // from where it stands.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    /**
     * A recycled row comes back closed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    /**
     * Swipes the rows of a RecyclerView: a horizontal drag moves the touched row, and on release
     * it opens when dragged past half of its menu (or flung left) and closes otherwise. Only one
     * row stays open: a touch anywhere but on the open row's menu closes it and does nothing
     * else, and a tap on one of its menu buttons is handled and then closes it.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private final int minFlingVelocity;
        private VelocityTracker velocityTracker;
        /**
         * Row under the current gesture's down event, or null when that view is not a
         * SwipeItemLayout.
         */
        private SwipeItemLayout touchedItem;
        /**
         * The row left open by an earlier gesture; it is kept across gestures so a later touch can
         * close it.
         */
        private SwipeItemLayout openItem;
        private float downX, downY, lastX;
        /**
         * Set when this gesture's down only closed the open row; the rest of that gesture is then
         * swallowed.
         */
        private boolean closingOpenItem;

        public OnSwipeItemTouchListener(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getX();
                    downY = e.getY();
                    closingOpenItem = false;
                    trackVelocity(e, true);
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touchedItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    // A row recycled while open has closed itself already.
                    if (openItem != null && !openItem.isOpen()) {
                        openItem = null;
                    }
                    // A touch counts as on the menu when its x is at least the row's right edge
                    // minus its scroll: with right 1080 and scroll 350, that is from x 730 on.
                    if (openItem != null && !(touchedItem == openItem
                            && e.getX() >= openItem.getRight() - openItem.getScrollX())) {
                        openItem.smoothClose();
                        openItem = null;
                        closingOpenItem = true;
                        // Intercepting takes the gesture from the row's children, and onTouchEvent
                        // then ignores it because closingOpenItem is set.
                        return true;
                    }
                    // Not intercepting lets a menu button receive the tap.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    trackVelocity(e, false);
                    float dx = Math.abs(e.getX() - downX);
                    // A drag takes over once it is past the touch slop and more horizontal than
                    // vertical. With slop 16, dx 20 and dy 10 start it; mostly vertical moves stay
                    // with the list.
                    if (touchedItem != null && dx > touchSlop && dx > Math.abs(e.getY() - downY)) {
                        // Restarting lastX here keeps the slop distance from jumping the row at
                        // the first drag step.
                        lastX = e.getX();
                        if (rv.getParent() != null) {
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    // An up seen here means no drag took over, so on the open row it is a menu
                    // tap. The close is posted to run after the tap is dispatched.
                    if (touchedItem != null && touchedItem == openItem) {
                        final SwipeItemLayout item = openItem;
                        openItem = null;
                        rv.post(item::smoothClose);
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            // Ignored when the down only closed a row or did not land on a swipe row.
            if (closingOpenItem || touchedItem == null) {
                return;
            }
            trackVelocity(e, false);
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // lastX minus x is positive when the finger moves left, which scrolls the
                    // content left: moving from 500 to 480 gives dragBy(20).
                    touchedItem.dragBy((int) (lastX - e.getX()));
                    lastX = e.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // Velocity is in px per second. A fast fling opens when leftward and closes
                    // when rightward; slower releases open past half, so with menuWidth 350,
                    // scroll 176 opens and 175 closes.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    boolean open;
                    if (Math.abs(velocityX) > minFlingVelocity) {
                        open = velocityX < 0;
                    } else {
                        open = touchedItem.getScrollX() > touchedItem.menuWidth / 2;
                    }
                    if (open) {
                        touchedItem.smoothOpen();
                        openItem = touchedItem;
                    } else {
                        touchedItem.smoothClose();
                        openItem = null;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchedItem.smoothClose();
                    openItem = null;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        private void trackVelocity(MotionEvent e, boolean restart) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else if (restart) {
                velocityTracker.clear();
            }
            velocityTracker.addMovement(e);
        }
    }
}
