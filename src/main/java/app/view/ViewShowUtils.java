/*
 * Turns app bar collapsing on or off by walking the CoordinatorLayout's direct children. An
 * AppBarLayout gets a Behavior whose drag callback returns the flag, and it is expanded first when
 * disabling. Siblings with a ScrollingViewBehavior have nested scrolling toggled, so their
 * scrolling stops or resumes driving the bar.
 */
package app.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns the collapsing of a CoordinatorLayout's app bar on and off.
 */
public class ViewShowUtils {

    public static void setScrollEnabled(CoordinatorLayout layout, final boolean enabled) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (child instanceof AppBarLayout) {
                AppBarLayout appBar = (AppBarLayout) child;
                if (!enabled) {
                    // Expands without animation before locking, so the bar is never left collapsed
                    // while unable to move.
                    appBar.setExpanded(true, false);
                }
                if (params instanceof CoordinatorLayout.LayoutParams) {
                    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
                    // Reuses the existing Behavior to keep its state, and creates a new one only
                    // when none of that type is set.
                    AppBarLayout.Behavior behavior = lp.getBehavior() instanceof AppBarLayout.Behavior
                            ? (AppBarLayout.Behavior) lp.getBehavior() : new AppBarLayout.Behavior();
                    // Each call replaces any earlier callback. canDrag controls whether the bar
                    // can be dragged by touching it directly.
                    behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                            return enabled;
                        }
                    });
                    lp.setBehavior(behavior);
                }
            } else if (params instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) params).getBehavior()
                    instanceof AppBarLayout.ScrollingViewBehavior) {
                // With nested scrolling off, the list no longer passes its scroll to the
                // coordinator, so scrolling it leaves the bar as it is.
                ViewCompat.setNestedScrollingEnabled(child, enabled);
            }
        }
    }
}
