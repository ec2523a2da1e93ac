/*
 * Lays out two children: the content, sized to the height less panelHeight, and a panel as tall as
 * this layout whose top comes from slideOffset. A ViewDragHelper moves the panel. Its callback
 * turns each new top back into slideOffset, passes it to the listeners, and on release settles the
 * panel at offset 0 or 1, with computeScroll running that settle. The state changes only through
 * setState, which notifies listeners only on a real change. Only the expanded flag is saved and
 * restored.
 */
package com.prisario.music.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Two children: the main content (above the collapsed bar) and a panel as tall as this layout, anchored at the
 * bottom so that panelHeight of it shows while collapsed. The panel is dragged or flung up to
 * expand it; a tap on the collapsed bar expands it too.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private final ViewDragHelper dragHelper;
    private final List<OnPanelSlideListener> listeners = new ArrayList<>();
    /**
     * The largest finger move, in pixels, that still counts as a tap on the collapsed bar.
     */
    private final int touchSlop;
    private int panelHeight;
    /** 0 collapsed .. 1 expanded. */
    private float slideOffset;
    private int state = OnPanelSlideListener.STATE_COLLAPSED;
    private float downX;
    private float downY;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CSlidingUpPanelLayout);
        panelHeight = a.getDimensionPixelSize(R.styleable.CSlidingUpPanelLayout_slidePanelHeight,
                getResources().getDimensionPixelSize(R.dimen.main_control_banner_height));
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void addPanelSlideListener(OnPanelSlideListener listener) {
        listeners.add(listener);
    }

    public boolean isPanelExpanded() {
        return state == OnPanelSlideListener.STATE_EXPANDED;
    }

    /** Collapses the panel if it is expanded or being moved; true if it did. */
    public boolean collapseIfExpanded() {
        // Also slides back from STATE_DRAGGING, so a panel in motion or resting between the ends
        // is collapsed too.
        if (state == OnPanelSlideListener.STATE_COLLAPSED || getPanel() == null)
            return false;
        smoothSlideTo(0f);
        return true;
    }

    public void setPanelHeight(int px) {
        panelHeight = px;
        // A relayout places both children again using the new height.
        requestLayout();
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedTop() {
        return getHeight() - panelHeight;
    }

    private int topForOffset(float offset) {
        // Maps the offset to the panel top in a straight line. Example: height 1000 and
        // panelHeight 100 give collapsedTop 900; offset 0 gives 900, 0.5 gives 450 and 1 gives 0.
        return (int) (collapsedTop() - offset * collapsedTop());
    }

    private void smoothSlideTo(float offset) {
        View panel = getPanel();
        if (panel == null)
            return;
        // smoothSlideViewTo returns false when the panel is already at the target, and then the
        // state is left alone.
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topForOffset(offset))) {
            setState(OnPanelSlideListener.STATE_DRAGGING);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
                child.measure(childWidth, i == 0 ? MeasureSpec.makeMeasureSpec(height - panelHeight, MeasureSpec.EXACTLY) : childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0)
            getChildAt(0).layout(0, 0, r - l, b - t - panelHeight);
        View panel = getPanel();
        if (panel != null) {
            // Placing the panel from slideOffset keeps it at its dragged or restored position
            // across relayouts.
            int top = topForOffset(slideOffset);
            panel.layout(0, top, r - l, top + (b - t));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        // A panelHeight of 0 turns both dragging and tapping off.
        if (panel == null || panelHeight == 0)
            return false;
        // A down above the panel belongs to the content; cancelling clears any gesture the helper
        // was half tracking.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < panel.getTop()) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null || panelHeight == 0)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Returning false on the down means the rest of this gesture is not delivered
                // here.
                if (downY < panel.getTop())
                    return false;
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the collapsed bar expands the panel.
                if (state == OnPanelSlideListener.STATE_COLLAPSED
                        && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop
                        && ev.getY() >= panel.getTop()) {
                    // The helper is cancelled before sliding, so the tap does not also count as a
                    // drag release.
                    dragHelper.cancel();
                    smoothSlideTo(1f);
                    return true;
                }
                break;
        }
        // Every other event, the down included, goes to the helper so it can track and move the
        // panel.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    private void setState(int newState) {
        if (state == newState)
            return;
        state = newState;
        View panel = getPanel();
        for (OnPanelSlideListener listener : listeners)
            listener.onPanelStateChanged(panel, newState);
    }

    private void dispatchSlide() {
        View panel = getPanel();
        for (OnPanelSlideListener listener : listeners)
            listener.onPanelSlide(panel, slideOffset);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        // A panel caught in STATE_DRAGGING is saved as collapsed.
        ss.expanded = state == OnPanelSlideListener.STATE_EXPANDED;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        slideOffset = ss.expanded ? 1f : 0f;
        // Resetting state to -1 makes setState notify listeners even when the restored state
        // equals the current one; calling dispatchSlide first lets them apply the offset.
        this.state = -1;
        dispatchSlide();
        setState(ss.expanded ? OnPanelSlideListener.STATE_EXPANDED : OnPanelSlideListener.STATE_COLLAPSED);
        // Layout then moves the panel to the top for the restored offset.
        requestLayout();
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getPanel();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return Math.max(0, collapsedTop());
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the panel between the top of this layout and its collapsed top.
            return Math.max(0, Math.min(top, collapsedTop()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int range = collapsedTop();
            // The offset is the share of the range travelled. Example: range 900 and top 450 give
            // 0.5. A range of 0 or less, as when the layout is no taller than panelHeight, gives
            // 0.
            slideOffset = range <= 0 ? 0f : (float) (range - top) / range;
            dispatchSlide();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean expand;
            // A fling faster than the helper's minimum velocity decides the end. Slower releases
            // go to the nearer end, and exactly 0.5 collapses.
            if (yvel < -dragHelper.getMinVelocity()) {
                expand = true;
            } else if (yvel > dragHelper.getMinVelocity()) {
                expand = false;
            } else {
                expand = slideOffset > 0.5f;
            }
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(expand ? 1f : 0f));
            ViewCompat.postInvalidateOnAnimation(SlidingUpPanelLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_IDLE) {
                // An idle stop between the ends leaves STATE_DRAGGING in place; only reaching 0 or
                // 1 settles the state.
                if (slideOffset >= 1f) {
                    setState(OnPanelSlideListener.STATE_EXPANDED);
                } else if (slideOffset <= 0f) {
                    setState(OnPanelSlideListener.STATE_COLLAPSED);
                }
            } else {
                // Dragging and settling both count as STATE_DRAGGING for listeners.
                setState(OnPanelSlideListener.STATE_DRAGGING);
            }
        }
    }

    static class SavedState extends BaseSavedState {
        boolean expanded;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Reads in the same order that writeToParcel writes, where 0 means collapsed.
            expanded = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(expanded ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public interface OnPanelSlideListener {
        int STATE_COLLAPSED = 0;
        int STATE_EXPANDED = 1;
        int STATE_DRAGGING = 2;

        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, int newState);
    }
}
