/*
 * Sets the height of a spacer view to the status bar height so content starts below a transparent
 * bar.
 */
package utils;

import android.view.View;
import android.view.ViewGroup;

import util.ScreenUtils;

/**
 * Sizes the status_bar_space view of a layout drawn under a transparent status bar.
 */
public class StatusBarUtil {

    public static void applyStatusBarHeight(View space) {
        if (space == null) {
            return;
        }
        ViewGroup.LayoutParams params = space.getLayoutParams();
        // Without layout params, as before the view is added to a parent, the height is left as
        // is.
        if (params != null) {
            // Gives 0 when the platform has no status bar dimen.
            params.height = ScreenUtils.getStatusBarHeight(space.getContext());
            space.setLayoutParams(params);
        }
        space.requestLayout();
    }
}
