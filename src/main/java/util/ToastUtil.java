/*
 * Shows one toast at a time on the application context and moves calls from other threads to the
 * main thread first.
 */
package util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import utils.MainHandler;

/**
 * Short toasts on the application context. A new toast cancels the previous one.
 */
public class ToastUtil {

    /**
     * Only touched on the main thread, because calls from other threads are re-posted before
     * reaching it.
     */
    private static Toast toast;

    public static void show(Context context, int resId) {
        showWithDuration(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, int resId, int duration) {
        // The string is resolved on the calling thread, before any hop to the main thread.
        showText(context, context.getString(resId), duration);
    }

    private static void showText(Context context, final CharSequence text, final int duration) {
        // Only the application context is captured in the posted task, not the caller's context.
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Calls from other threads run again on the main looper; on that pass the check
            // succeeds.
            MainHandler.getInstance().post(() -> showText(app, text, duration));
            return;
        }
        if (toast != null) {
            // Cancelling the earlier toast stops quick messages from queueing up one after
            // another.
            toast.cancel();
        }
        toast = Toast.makeText(app, text, duration);
        toast.show();
    }
}
