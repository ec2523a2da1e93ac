/*
 * Wraps the activity window's touch dispatch. While the bound SelectBox is shown and not selected,
 * a tap on either bound target view is consumed before the views see it and turned into
 * selectBox.performClick(). Both bindSelectBox and bindViews must be called. Each bindViews call
 * wraps whatever window callback is currently installed, so calling it twice stacks two wrappers.
 */
package helper;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

/**
 * While the equalizer box is off its preset row and band bars are disabled. A tap on them then
 * turns the box on as a user action (so the equalizer gets enabled) instead of being swallowed.
 */
public class EqualizerLayoutHelper {
    private final BaseActivity activity;
    private SelectBox selectBox;
    /**
     * Empty until bindViews, so hit() never matches before then.
     */
    private View[] targets = new View[0];
    /**
     * True from an ACTION_DOWN inside a target until the matching up or cancel; while it is set,
     * the whole gesture is consumed.
     */
    private boolean tracking;

    public EqualizerLayoutHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void bindSelectBox(SelectBox selectBox) {
        this.selectBox = selectBox;
    }

    public void bindViews(View textParent, ViewGroup seekGroup) {
        targets = new View[]{textParent, seekGroup};
        final Window window = activity.getWindow();
        // Every touch in the window passes through intercept first; returning true hides the event
        // from all views.
        window.setCallback(new WindowCallbackWrapper(window.getCallback()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (intercept(event)) {
                    return true;
                }
                return super.dispatchTouchEvent(event);
            }
        });
    }

    private boolean intercept(MotionEvent event) {
        // With the box missing, selected or hidden, events pass through untouched, and any
        // half-tracked gesture is forgotten.
        if (selectBox == null || selectBox.isSelected() || !selectBox.isShown()) {
            tracking = false;
            return false;
        }
        boolean inside = hit(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event alone decides whether the gesture is taken over.
                tracking = inside;
                return inside;
            case MotionEvent.ACTION_UP:
                // Example: down inside then up inside clicks the box. Down inside then up outside
                // is still consumed, but nothing is clicked.
                if (tracking && inside) {
                    tracking = false;
                    selectBox.performClick();
                    return true;
                }
                boolean wasTracking = tracking;
                tracking = false;
                return wasTracking;
            case MotionEvent.ACTION_CANCEL:
                wasTracking = tracking;
                tracking = false;
                return wasTracking;
            default:
                // Moves and other actions are consumed only while a tracked gesture is in
                // progress.
                return tracking;
        }
    }

    private boolean hit(MotionEvent event) {
        Rect rect = new Rect();
        for (View view : targets) {
            // Null or hidden targets never match. The event's window-level coordinates are tested
            // against each target's visible rectangle in the same window.
            if (view != null && view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }
}
