/*
 * A vertical scroller that caps its own height and lets a listener see each touch event before the
 * normal scroll handling. setMaxHeight stores the cap and requests a layout so that onMeasure
 * applies it. A cap of zero or less leaves measuring as ScrollView does it.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView with a maximum height that reports every touch event before handling it.
 */
public class LyricScrollView extends ScrollView {

    private int maxHeight;
    private OnDispatchTouchListener onDispatchTouchListener;

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int px) {
        maxHeight = px;
        requestLayout();
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        onDispatchTouchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // An unspecified spec, or one larger than the cap, becomes the cap, and AT_MOST lets
            // shorter content shrink the view. Example: with a cap of 300, an exact 500 from the
            // parent becomes at most 300.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight)
                size = maxHeight;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener only observes, with no return value, so the event always continues to
        // ScrollView.
        if (onDispatchTouchListener != null)
            onDispatchTouchListener.onDispatchTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(View v, MotionEvent event);
    }
}
