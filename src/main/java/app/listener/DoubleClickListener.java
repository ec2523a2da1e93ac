/*
 * Delays each first tap by the system double-tap timeout on the main looper. A second tap inside
 * that window cancels the delayed single tap and reports a double tap instead.
 */
package app.listener;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a single tap from a double tap. A single tap is reported after the double-tap timeout.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public DoubleClickListener() {
    }

    @Override
    public final void onClick(final View v) {
        // A non-null pending runnable means a first tap is still waiting, so this tap completes
        // the pair; a third tap then starts a new cycle.
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
            onDoubleClick(v);
            return;
        }
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                onSingleClick(v);
            }
        };
        handler.postDelayed(pending, ViewConfiguration.getDoubleTapTimeout());
    }

    protected abstract void onSingleClick(View v);

    protected abstract void onDoubleClick(View v);
}
