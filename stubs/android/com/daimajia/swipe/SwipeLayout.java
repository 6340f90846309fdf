// Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout, not served here): a small
// swipe-to-reveal FrameLayout. The last child is the surface; the first child, when there are two
// or more, is the bottom view revealed at the right edge when the surface is dragged left.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /** LayDown: the bottom view lies still under the surface. PullOut: it slides in with it. */
    public enum ShowMode { LayDown, PullOut }

    private ShowMode mShowMode = ShowMode.PullOut;
    private boolean mSwipeEnabled = true;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;
    /** The surface's shift, from minus the bottom view's width (open) to 0 (closed). */
    private float mOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are not read in this stub, unlike the library's SwipeLayout, which takes its
     * drag edge and show mode from them.
     */
    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        applyOffset();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        if (!enabled) {
            // Disabling also closes the layout in this stub, while the library's setSwipeEnabled
            // only stores the flag.
            close();
        }
    }

    public void close() {
        // This stub jumps shut at once, while the library's close() animates by default.
        setOffset(0);
    }

    private View bottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int revealWidth() {
        View bottom = bottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    private void setOffset(float offset) {
        mOffset = Math.max(-revealWidth(), Math.min(0, offset));
        applyOffset();
    }

    private void applyOffset() {
        if (getChildCount() == 0) {
            return;
        }
        getChildAt(getChildCount() - 1).setTranslationX(mOffset);
        View bottom = bottomView();
        if (bottom != null) {
            // Shift that puts the bottom view's right edge on this layout's right edge.
            float rightAligned = getWidth() - bottom.getRight();
            bottom.setTranslationX(mShowMode == ShowMode.PullOut ? rightAligned + bottom.getWidth() + mOffset : rightAligned);
            int visibility = mOffset == 0 ? INVISIBLE : VISIBLE;
            if (bottom.getVisibility() != visibility) {
                bottom.setVisibility(visibility);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setOffset(mOffset);
    }

    /** Starts a drag once the finger has moved further sideways than the touch slop. */
    private boolean trackMove(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (mDragging) {
            setOffset(mStartOffset + dx);
        }
        return mDragging;
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartOffset = mOffset;
        mDragging = false;
    }

    /** Snaps open when dragged past half the bottom view, closed otherwise. */
    private void settle() {
        setOffset(mOffset < -revealWidth() / 2f ? -revealWidth() : 0);
        mDragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return trackMove(ev);
            default:
                mDragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    settle();
                } else if (mOffset != 0) {
                    close();
                } else {
                    performItemClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
        }
        return true;
    }

    /**
     * A tap on the closed surface: the touch was taken here, so the list row click that the list
     * would have made is made here, or a plain click outside a list.
     */
    private void performItemClick() {
        View child = this;
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AdapterView)) {
            if (parent instanceof View) {
                child = (View) parent;
            }
            parent = parent.getParent();
        }
        if (parent == null) {
            performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(child);
        if (position != AdapterView.INVALID_POSITION) {
            list.performItemClick(child, position, list.getItemIdAtPosition(position));
        }
    }
}
