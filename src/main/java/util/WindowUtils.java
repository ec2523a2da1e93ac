/*
 * Sets the activity window to keep the screen on and to show over the lock screen.
 */
package util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window setup for drive mode.
 */
public class WindowUtils {

    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API 27 the Activity method is used; earlier versions use the window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }
}
