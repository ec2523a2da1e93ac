/*
 * Step bar that stops an enclosing NestedScrollView from taking over its touch gestures. On each
 * enabled touch event it finds and caches the nearest NestedScrollView ancestor, blocks that
 * scroll view from intercepting on down and move, and releases it on up and cancel; the event then
 * goes to RotateStepBar as usual.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.core.widget.NestedScrollView;

public class MyRotateStepBar extends RotateStepBar {
    private NestedScrollView scrollParent;

    public MyRotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // The ancestor is cached only once found; without one the search runs again on every
            // event.
            if (scrollParent == null) {
                ViewParent parent = getParent();
                while (parent != null) {
                    if (parent instanceof NestedScrollView) {
                        scrollParent = (NestedScrollView) parent;
                        break;
                    }
                    parent = parent.getParent();
                }
            }
            if (scrollParent == null)
                return super.dispatchTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Blocking from the first down keeps a vertical drag on the bar from turning
                    // into a scroll.
                    scrollParent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollParent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Released on up and cancel so the scroll view scrolls normally for later
                    // gestures.
                    scrollParent.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scrollParent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
