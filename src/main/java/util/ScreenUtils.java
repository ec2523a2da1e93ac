/*
 * Reads orientation and screen, window and status bar sizes in pixels from the context's resources
 * and window.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowMetrics;

/**
 * Screen and window sizes.
 */
public class ScreenUtils {

    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    public static boolean isLandscape(Configuration configuration) {
        // An undefined orientation makes both isLandscape and isPortrait return false.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getScreenWidth(Context context) {
        // These are display metrics of the context's resources, not the size of a particular
        // window.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Usable height of the activity window. */
    public static int getWindowHeight(Context context) {
        // Without an Activity there is no window to measure, so the display height is used
        // instead.
        if (!(context instanceof Activity)) {
            return getScreenHeight(context);
        }
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Bar insets are taken ignoring visibility, so hidden bars still count; with bounds
            // 2400, top inset 80 and bottom inset 48 the result is 2272.
            Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            return metrics.getBounds().height() - insets.top - insets.bottom;
        }
        Rect frame = new Rect();
        // Before API 30 the visible display frame is used: the part of the window not covered by
        // system windows.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.height();
    }

    public static int getStatusBarHeight(Context context) {
        // The platform dimen is looked up by name; if it is missing the id is 0 and the height is
        // 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
