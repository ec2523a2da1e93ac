/*
 * Lets the last child be dragged vertically, with ViewDragHelper, between its laid-out top and the
 * top of this layout. onLayout records the laid-out top as collapsedTop and reapplies the last
 * dragged top, so relayouts do not snap the child back. The callback clamps moves to that range
 * and settles a release at one end. computeScroll drives the settle animation frame by frame.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A bottom control banner: its top child rests at its laid-out position and can be dragged up to
 * the top of this layout to reveal the full controls. collapse() slides it back.
 */
public class SlidingBannerLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    private int collapsedTop = -1;
    /** Current top of the dragged child, or -1 while it rests collapsed. */
    private int dragTop = -1;

    public SlidingBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getDragChild();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // The drag range is the distance to the top: 0 before the first layout, while
                // collapsedTop is still -1.
                return Math.max(0, collapsedTop);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return Math.max(0, Math.min(top, collapsedTop));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                dragTop = top;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // An upward fling expands and a downward one collapses; a release at rest goes to
                // the nearer end. Example: collapsedTop 300 and dragTop 140 expand, since 140 is
                // below 150.
                boolean expand = yvel < 0 || (yvel == 0 && dragTop < collapsedTop / 2);
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expand ? 0 : collapsedTop);
                ViewCompat.postInvalidateOnAnimation(SlidingBannerLayout.this);
            }
        });
    }

    private View getDragChild() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public void collapse() {
        View child = getDragChild();
        // Nothing to do before the first layout or when the child already rests at collapsedTop.
        if (child == null || collapsedTop < 0 || child.getTop() == collapsedTop)
            return;
        if (dragHelper.smoothSlideViewTo(child, child.getLeft(), collapsedTop))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View child = getDragChild();
        if (child == null)
            return;
        collapsedTop = child.getTop();
        // Layout puts the child back at its laid-out top; offsetting by dragTop keeps an expanded
        // or half-dragged child where the drag left it.
        if (dragTop >= 0 && dragTop != collapsedTop)
            child.offsetTopAndBottom(dragTop - child.getTop());
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);
        // Always claims the event, so the helper keeps getting the rest of the gesture.
        return true;
    }
}
