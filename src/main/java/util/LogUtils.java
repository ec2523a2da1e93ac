/*
 * Writes error logs with the throwable's stack trace.
 */
package util;

import android.util.Log;

/**
 * Logging helpers.
 */
public class LogUtils {

    // This build generates no BuildConfig, so debug-only logging stays off.
    public static final boolean DEBUG = false;

    public static void error(String tag, Throwable t) {
        // String.valueOf turns a null message into the text "null"; t itself must not be null.
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
