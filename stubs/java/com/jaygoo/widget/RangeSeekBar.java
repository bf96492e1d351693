// Stand-in for RangeSeekBar (com.jaygoo.widget), which no registry serves: only the members this app calls.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with two thumbs choosing a sub-range [left, right] of [min, max]. Dragging moves
 * the thumb nearer to the touch; every change is reported to the listener (isFromUser true while
 * dragging, false after {@link #setValue}).
 */
public class RangeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float minValue = 0;
    private float maxValue = 100;
    private float leftValue = 0;
    private float rightValue = 100;
    private boolean draggingLeft;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the display density is read: range, mode, steps and colours, which the library
        // takes from its rsb_ XML attributes, are ignored, so the bar always starts as two thumbs
        // over 0 to 100 in fixed colours.
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max) {
        // No check is made that max exceeds min, unlike the library, which throws
        // IllegalArgumentException; here equal ends put both thumbs at the track start.
        minValue = min;
        maxValue = max;
        setValue(leftValue, rightValue);
    }

    public void setValue(float left, float right) {
        changeValue(left, right, false);
    }

    private void changeValue(float left, float right, boolean isFromUser) {
        left = Math.max(minValue, Math.min(left, maxValue));
        right = Math.max(minValue, Math.min(right, maxValue));
        leftValue = Math.min(left, right);
        rightValue = Math.max(left, right);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, isFromUser);
        }
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius());
    }

    private float xOf(float value) {
        float span = maxValue - minValue;
        return trackStart() + (span == 0 ? 0 : (value - minValue) / span * trackWidth());
    }

    private float valueAt(float x) {
        float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / trackWidth()));
        return minValue + fraction * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius() + 8 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Only the track, the selected span and the two thumbs are drawn; the library's value
     * indicators and tick marks have no counterpart here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float lx = xOf(leftValue);
        float rx = xOf(rightValue);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), cy, trackStart() + trackWidth(), cy, paint);
        paint.setColor(Color.parseColor("#53D8C9"));
        canvas.drawLine(lx, cy, rx, cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(lx, cy, thumbRadius(), paint);
        canvas.drawCircle(rx, cy, thumbRadius(), paint);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        canvas.drawCircle(lx, cy, thumbRadius(), paint);
        canvas.drawCircle(rx, cy, thumbRadius(), paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float dl = Math.abs(x - xOf(leftValue));
                float dr = Math.abs(x - xOf(rightValue));
                // With both thumbs on one spot, the one that can move towards the touch is taken.
                draggingLeft = dl < dr || (dl == dr && x < xOf(leftValue));
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveThumb(x);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, draggingLeft);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the dragged thumb to x, never past the other thumb. */
    private void moveThumb(float x) {
        float value = valueAt(x);
        if (draggingLeft) {
            changeValue(Math.min(value, rightValue), rightValue, true);
        } else {
            changeValue(leftValue, Math.max(value, leftValue), true);
        }
    }
}
