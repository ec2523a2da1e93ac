/*
 * Debounces per key on the main looper: scheduling under a key cancels that key's pending task.
 * With schedule("a", t1, 300) followed 100 ms later by schedule("a", t2, 300), t1 never runs and
 * t2 runs at about 400 ms.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed debounce on the main looper: a new task under a key replaces the pending one.
 */
public class DelayTask {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    public static void schedule(final String key, final Runnable task, long delayMillis) {
        Runnable old = PENDING.remove(key);
        if (old != null) {
            HANDLER.removeCallbacks(old);
        }
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                // Removes the entry only while it still points at this wrapper, so a replacement
                // scheduled meanwhile is not lost.
                if (PENDING.get(key) == this) {
                    PENDING.remove(key);
                }
                task.run();
            }
        };
        PENDING.put(key, wrapper);
        HANDLER.postDelayed(wrapper, delayMillis);
    }
}
