/*
 * Runs a step repeatedly while a view is held down and stops on release, cancel or detach. Down
 * fires one step at once and schedules a runnable on the main looper that steps and posts itself
 * again every interval; stop removes it and clears the held view. With an interval of 100 ms the
 * steps come at 0, 400, 500 and 600 ms.
 */
package widget;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats a step while a view is held: once at once, again after 400 ms, then every interval.
 */
public class RepeatTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {

    private static final long FIRST_DELAY = 400;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int interval;
    private final RepeatListener repeatListener;
    /**
     * The view being held, or null when no hold is active; the runnable stops when it finds null.
     */
    private View heldView;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (heldView == null)
                return;
            repeatListener.onFastForward(heldView);
            handler.postDelayed(this, interval);
        }
    };

    public RepeatTouchListener(int intervalMs, RepeatListener listener) {
        this.interval = intervalMs;
        this.repeatListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any hold still running is stopped first, so a new press never leaves two
                // runnables queued.
                stop();
                heldView = v;
                // Watching the view's attachment lets the repeat stop if the view leaves the
                // window while held.
                v.addOnAttachStateChangeListener(this);
                v.setPressed(true);
                repeatListener.onFastForward(v);
                handler.postDelayed(repeatRunnable, FIRST_DELAY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop();
                break;
        }
        // Every event is consumed, so the view's own click handling never sees the touch.
        return true;
    }

    private void stop() {
        // The callback is removed before heldView is cleared, so a queued run cannot fire a late
        // step.
        handler.removeCallbacks(repeatRunnable);
        if (heldView != null) {
            heldView.setPressed(false);
            heldView.removeOnAttachStateChangeListener(this);
            heldView = null;
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        stop();
    }

    public interface RepeatListener {
        void onFastForward(View v);
    }
}
