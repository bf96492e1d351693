// Stand-in for EasyPopup (com.zyyoona7.popup), which no registry serves: only the members this app calls.
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow built by a subclass: {@link #apply()} runs {@link #initAttributes()} (which names the
 * layout and sets the options), inflates the layout once, then hands the view to
 * {@link #initViews(View, BasePopup)}.
 *
 * @param <T> the subclass, returned by the chained calls
 */
public abstract class BasePopup<T extends BasePopup> {
    // Vertical placement against the anchor (yGravity of showAtAnchorView).
    private static final int Y_CENTER = 0;
    private static final int Y_ABOVE = 1;
    private static final int Y_BELOW = 2;
    private static final int Y_ALIGN_TOP = 3;
    private static final int Y_ALIGN_BOTTOM = 4;
    // Horizontal placement against the anchor (xGravity of showAtAnchorView).
    private static final int X_CENTER = 0;
    private static final int X_LEFT = 1;
    private static final int X_RIGHT = 2;
    private static final int X_ALIGN_LEFT = 3;
    private static final int X_ALIGN_RIGHT = 4;

    private static final int DIM_ALPHA = 0x66;

    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private int mLayoutId;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    private boolean mBackgroundDimEnable;
    private ColorDrawable mDim;
    private ViewGroup mDimParent;

    protected abstract void initAttributes();

    protected abstract void initViews(View view, T popup);

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setContext(Context context) {
        mContext = context;
        return self();
    }

    public T setContentView(int layoutId, int width, int height) {
        mLayoutId = layoutId;
        mWidth = width;
        mHeight = height;
        return self();
    }

    /** Darkens the window behind the popup while it shows. */
    public T setBackgroundDimEnable(boolean enable) {
        mBackgroundDimEnable = enable;
        return self();
    }

    public T setOutsideTouchable(boolean touchable) {
        mOutsideTouchable = touchable;
        return self();
    }

    public T setFocusable(boolean focusable) {
        mFocusable = focusable;
        return self();
    }

    /** true: the popup takes focus and a touch outside it (or Back) dismisses it. */
    public T setFocusAndOutsideEnable(boolean enable) {
        mFocusable = enable;
        mOutsideTouchable = enable;
        return self();
    }

    public T apply() {
        if (mPopupWindow == null) {
            initAttributes();
            mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
            mPopupWindow.setFocusable(mFocusable);
            mPopupWindow.setOutsideTouchable(mOutsideTouchable);
            // A background lets outside touches and Back reach the window on every API level.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    clearDim();
                }
            });
            initViews(mContentView, self());
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return mContentView == null ? null : (V) mContentView.findViewById(id);
    }

    /**
     * Shows the popup beside {@code anchor}: yGravity 0 centre, 1 above, 2 below, 3 top edges
     * aligned, 4 bottom edges aligned; xGravity 0 centre, 1 left of it, 2 right of it, 3 left edges
     * aligned, 4 right edges aligned; then moved by (x, y).
     */
    public void showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        apply();
        mContentView.measure(makeSpec(mWidth), makeSpec(mHeight));
        int popupW = mContentView.getMeasuredWidth();
        int popupH = mContentView.getMeasuredHeight();
        int anchorW = anchor.getWidth();
        int anchorH = anchor.getHeight();
        // showAsDropDown measures from the anchor's bottom-left corner.
        int xOff = 0;
        switch (xGravity) {
            case X_CENTER:
                xOff = (anchorW - popupW) / 2;
                break;
            case X_LEFT:
                xOff = -popupW;
                break;
            case X_RIGHT:
                xOff = anchorW;
                break;
            case X_ALIGN_LEFT:
                xOff = 0;
                break;
            case X_ALIGN_RIGHT:
                xOff = anchorW - popupW;
                break;
        }
        int yOff = 0;
        switch (yGravity) {
            case Y_CENTER:
                yOff = -(anchorH + popupH) / 2;
                break;
            case Y_ABOVE:
                yOff = -(anchorH + popupH);
                break;
            case Y_BELOW:
                yOff = 0;
                break;
            case Y_ALIGN_TOP:
                yOff = -anchorH;
                break;
            case Y_ALIGN_BOTTOM:
                yOff = -popupH;
                break;
        }
        mPopupWindow.showAsDropDown(anchor, xOff + x, yOff + y, Gravity.NO_GRAVITY);
        if (mBackgroundDimEnable) {
            applyDim(anchor);
        }
    }

    private static int makeSpec(int size) {
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT || size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private void applyDim(View anchor) {
        clearDim();
        View root = anchor.getRootView();
        if (root instanceof ViewGroup) {
            mDimParent = (ViewGroup) root;
            mDim = new ColorDrawable(Color.BLACK);
            mDim.setBounds(0, 0, root.getWidth(), root.getHeight());
            mDim.setAlpha(DIM_ALPHA);
            mDimParent.getOverlay().add(mDim);
        }
    }

    private void clearDim() {
        if (mDimParent != null) {
            mDimParent.getOverlay().remove(mDim);
            mDimParent = null;
            mDim = null;
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
