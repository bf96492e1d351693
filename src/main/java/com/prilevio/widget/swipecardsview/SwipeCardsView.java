/*
 * Stacks card views from an adapter and lets the user swipe the top one away. setAdapter inflates
 * the card views and keeps them in cards, top card first, adding each new one at child index 0 so
 * the top card is drawn last; arrangeCards gives each depth its offset and scale. Touches pass
 * through onInterceptTouchEvent, which takes the gesture from child views once a move on the top
 * card passes touch slop, and then onTouchEvent, which moves and tilts the card and on release
 * chooses between flyOff and a spring-back. flyOff sets animating, which blocks new drags, and its
 * end action onTopCardGone reuses the view for the next adapter position and clears the flag.
 */
package com.prilevio.widget.swipecardsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards from a {@link BaseCardAdapter}: up to getVisibleCardCount() cards are shown,
 * each lower one a little smaller and further down. The top card can be dragged; let go past a
 * quarter of the view's width (or flung) it flies off to that side, the listener hears
 * onCardVanish and then onShow for the card that is now on top, and the freed view is bound to
 * the next card and put at the bottom. Otherwise it springs back. A tap on the top card is
 * reported as onItemClick.
 */
public class SwipeCardsView extends ViewGroup {
    /**
     * Each level down shrinks a card by 5% of full size: depths 0, 1 and 2 are scaled 1.0, 0.95
     * and 0.90.
     */
    private static final float SCALE_STEP = 0.05f;
    /**
     * Degrees of tilt when the top card is dragged a full view width; the tilt grows linearly with
     * the horizontal drag.
     */
    private static final float MAX_ROTATION = 15f;

    public enum SlideType {
        LEFT, RIGHT
    }

    public interface CardsSlideListener {
        void onShow(int index);

        void onCardVanish(int index, SlideType type);

        void onItemClick(View cardImageView, int index);
    }

    private BaseCardAdapter adapter;
    private CardsSlideListener cardsSlideListener;
    private boolean retainLastCard = false;
    private boolean swipeEnabled = true;
    /** Adapter position of the top card. */
    private int topIndex;
    /** Card views, top card first. */
    private final List<View> cards = new ArrayList<>();
    /**
     * 10 dp in pixels: the downward shift per depth and the per-card height held back when
     * measuring; at density 2 that is 20 px.
     */
    private final int yOffsetStep;
    private final int touchSlop;
    /**
     * Platform minimum fling speed in px per second; a release must be more than four times faster
     * to count as a fling.
     */
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * downX/downY keep the ACTION_DOWN point for the slop test; lastX/lastY keep the previous
     * event, so each move adds only its new delta to the card's translation.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Set once a move passes the slop while the top card may be dragged; only then do moves shift
     * the card and a release decide its fate.
     */
    private boolean dragging;
    /**
     * True from flyOff until onTopCardGone; meanwhile canDragTop refuses drags and interception
     * claims every new gesture.
     */
    private boolean animating;

    public SwipeCardsView(Context context) {
        this(context, null);
    }

    public SwipeCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        yOffsetStep = (int) (10 * context.getResources().getDisplayMetrics().density);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * With true the last card stays: it can no longer be swiped away.
     */
    public void retainLastCard(boolean retain) {
        retainLastCard = retain;
    }

    public void enableSwipe(boolean enable) {
        swipeEnabled = enable;
    }

    public void setCardsSlideListener(CardsSlideListener listener) {
        cardsSlideListener = listener;
    }

    /**
     * Starts over at position 0 and discards all existing card views.
     */
    public void setAdapter(BaseCardAdapter adapter) {
        this.adapter = adapter;
        topIndex = 0;
        removeAllViews();
        cards.clear();
        // Only min(visible, count) views are made: with 3 visible and 2 items there are two, with
        // 0 items none, and getTopView then returns null.
        int count = Math.min(adapter.getVisibleCardCount(), adapter.getCount());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            View card = inflater.inflate(adapter.getCardLayoutId(), this, false);
            // Every card gets this listener, but only the one currently on top reports, and it
            // reports topIndex rather than the position first bound, since views are reused.
            card.setOnClickListener(v -> {
                if (cardsSlideListener != null && v == getTopView()) {
                    cardsSlideListener.onItemClick(v, topIndex);
                }
            });
            // Card i is bound to position i; after swipes the card at depth d shows position
            // topIndex + d.
            adapter.onBindData(i, card);
            cards.add(card);
            // Each later card goes under the ones before it.
            addView(card, 0);
        }
        arrangeCards();
    }

    /**
     * The card on top of the stack, or null when none is left.
     */
    public View getTopView() {
        return cards.isEmpty() ? null : cards.get(0);
    }

    /**
     * Resets each card to its resting pose for its depth and clears any leftover drag translation
     * or tilt; with a 20 px step the card at depth 2 sits 40 px lower at 90% scale.
     */
    private void arrangeCards() {
        for (int depth = 0; depth < cards.size(); depth++) {
            View card = cards.get(depth);
            card.setTranslationX(0);
            card.setTranslationY(depth * yOffsetStep);
            card.setRotation(0);
            card.setScaleX(1 - depth * SCALE_STEP);
            card.setScaleY(1 - depth * SCALE_STEP);
        }
    }

    /**
     * Takes the size the parent offers (or the suggested minimum when unspecified) and measures
     * every child exactly against it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // Room is left below for the lower cards' offsets.
        int heightUsed = Math.max(0, getChildCount() - 1) * yOffsetStep;
        // With 3 children and a 20 px step, 40 px are held back, so the lowest card, shifted down
        // by 40 px, still fits.
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthSpec, 0, heightSpec, heightUsed);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All children share one frame, centred horizontally inside padding and margins and pinned
        // to the top; the stacking comes only from translation and scale. For a 1080 px width with
        // no padding or margins and a 1000 px child, left is 40.
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin
                    + (available - lp.leftMargin - lp.rightMargin - child.getMeasuredWidth()) / 2;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * Children default to MarginLayoutParams filling the view, and other params are converted, so
     * the cast in onLayout holds.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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

    /**
     * With retainLastCard and 10 items, the card at position 9 can no longer be dragged.
     */
    private boolean canDragTop() {
        return swipeEnabled && !animating && getTopView() != null
                && !(retainLastCard && topIndex == adapter.getCount() - 1);
    }

    /**
     * Tests against the card's frame shifted by its current translation, ignoring rotation and
     * scale.
     */
    private boolean isOnTopCard(float x, float y) {
        View top = getTopView();
        return top != null && x >= top.getLeft() + top.getTranslationX() && x <= top.getRight() + top.getTranslationX()
                && y >= top.getTop() + top.getTranslationY() && y <= top.getBottom() + top.getTranslationY();
    }

    /**
     * Lets children such as the card click listener receive taps, and takes the gesture only once
     * it turns into a drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                dragging = false;
                // A new down restarts velocity tracking, so a fling reflects only this gesture.
                trackVelocity(ev, true);
                // No touch reaches the cards while one is flying off.
                return animating;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                // The start point, not the current one, must lie on the top card; slop is a
                // straight-line distance, so a move of 6 px across and 8 px down counts as 10 px.
                if (canDragTop() && isOnTopCard(downX, downY)
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    // Moving lastX/lastY here stops the card from jumping by the slop distance on
                    // the first move that onTouchEvent handles.
                    lastX = ev.getX();
                    lastY = ev.getY();
                    // Keeps scrolling ancestors from taking the gesture in mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev, ev.getActionMasked() == MotionEvent.ACTION_DOWN);
        View top = getTopView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                // Claiming the down only when it lands on a draggable top card is what brings the
                // later moves here when no child took the gesture.
                return canDragTop() && isOnTopCard(downX, downY);
            case MotionEvent.ACTION_MOVE:
                // Covers gestures that arrived here without interception, where dragging is not
                // set yet.
                if (!dragging && canDragTop() && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && top != null) {
                    top.setTranslationX(top.getTranslationX() + ev.getX() - lastX);
                    top.setTranslationY(top.getTranslationY() + ev.getY() - lastY);
                    // Tilt follows the horizontal offset only: in a 1080 px view an offset of 270
                    // px gives 3.75 degrees.
                    top.setRotation(MAX_ROTATION * top.getTranslationX() / getWidth());
                }
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && top != null) {
                    dragging = false;
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    float dx = top.getTranslationX();
                    // Distance is checked first: in a 1080 px view a release beyond 270 px flies
                    // off to that side whatever the speed.
                    if (Math.abs(dx) > getWidth() / 4f) {
                        flyOff(dx > 0 ? SlideType.RIGHT : SlideType.LEFT);
                    } else if (Math.abs(velocityX) > minFlingVelocity * 4 && Math.signum(velocityX) == Math.signum(dx)) {
                        flyOff(velocityX > 0 ? SlideType.RIGHT : SlideType.LEFT);
                    } else {
                        top.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
                    }
                }
                // CANCEL is handled like UP, so a cancelled drag is still resolved.
                return true;
            default:
                return true;
        }
    }

    private void flyOff(final SlideType type) {
        View top = getTopView();
        animating = true;
        // The view's width plus the card's width carries the card fully off screen from its
        // laid-out spot; its vertical offset and tilt are kept.
        float distance = getWidth() + top.getWidth();
        top.animate()
                .translationX(type == SlideType.RIGHT ? distance : -distance)
                .setDuration(200)
                .withEndAction(() -> onTopCardGone(type))
                .start();
    }

    /**
     * topIndex advances before nextIndex is computed so that it names the position just below the
     * remaining cards. With 10 items, 3 visible and topIndex 0, the gone card is 0, topIndex
     * becomes 1, two cards remain and position 3 is bound to the freed view. Near the end
     * nextIndex reaches the count, the view is dropped and the stack shrinks.
     */
    private void onTopCardGone(SlideType type) {
        View gone = cards.remove(0);
        int goneIndex = topIndex;
        topIndex++;
        int nextIndex = topIndex + cards.size();
        removeView(gone);
        if (nextIndex < adapter.getCount()) {
            adapter.onBindData(nextIndex, gone);
            cards.add(gone);
            addView(gone, 0);
        }
        // Moves each remaining card up one depth and clears the fly-off translation before new
        // drags are allowed again.
        arrangeCards();
        animating = false;
        if (cardsSlideListener != null) {
            cardsSlideListener.onCardVanish(goneIndex, type);
            // onShow is skipped once the last card is gone.
            if (topIndex < adapter.getCount()) {
                cardsSlideListener.onShow(topIndex);
            }
        }
    }

    /**
     * Obtained once and kept; restart drops the previous gesture's samples.
     */
    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }
}
