/*
 * Extends the AndroidX ViewPager with its own listener interface, whose onPageSelected also says
 * whether the change came from the user's swipe. Each listener is wrapped in an AndroidX listener
 * and kept in a map so it can be removed later. The wrapper passes positions through
 * toRealPosition, which subclasses override. An internal listener tracks the drag state, and
 * setCurrentItem marks programmatic changes while it runs.
 */
package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager whose page listener also learns whether a page was selected by the user's swipe.
 * Swiping is off while the pager is disabled.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    /**
     * Keys are the caller's listeners and values are the wrappers registered with the parent, so
     * removal finds the same wrapper that was added.
     */
    private final Map<OnPageChangeListener, androidx.viewpager.widget.ViewPager.OnPageChangeListener> wrappers = new HashMap<>();
    private boolean dragging;
    private boolean settingItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // dragging stays true from the start of a drag until the pager is idle, so a page selected
        // while a swipe settles still counts as coming from the user.
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    dragging = false;
                }
            }
        });
    }

    /** Maps an adapter position to the position reported to listeners. */
    protected int toRealPosition(int position) {
        return position;
    }

    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        // Adding the same listener twice is ignored, so each listener has exactly one wrapper and
        // is called once per event.
        if (listener == null || wrappers.containsKey(listener))
            return;
        androidx.viewpager.widget.ViewPager.OnPageChangeListener wrapper = new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // A selection counts as coming from the user only during a drag and outside
                // setCurrentItem; a setCurrentItem call made while the user drags reports false.
                listener.onPageSelected(toRealPosition(position), dragging && !settingItem);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        };
        wrappers.put(listener, wrapper);
        super.addOnPageChangeListener(wrapper);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        androidx.viewpager.widget.ViewPager.OnPageChangeListener wrapper = wrappers.remove(listener);
        if (wrapper != null)
            super.removeOnPageChangeListener(wrapper);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        settingItem = true;
        // The finally block clears the flag even if the parent throws, so later swipes are not
        // reported as programmatic.
        try {
            super.setCurrentItem(item, smoothScroll);
        } finally {
            settingItem = false;
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument form smooth-scrolls through the two-argument override, so subclass
        // overrides of that form handle it as well.
        setCurrentItem(item, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, touches are neither intercepted nor handled, so the pager cannot be
        // swiped.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float offset, int offsetPx);

        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }
}
