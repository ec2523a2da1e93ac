/*
 * Throttles taps with one timestamp shared by every caller across the process.
 */
package utils;

import android.os.SystemClock;

/**
 * Guard against double taps on screen launches and menu actions.
 */
public class FeatureUtil {

    private static final long INTERVAL = 500;
    private static long lastTime;

    public static boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // The first call always passes. Blocked calls leave lastTime unchanged, so with taps at
        // 1000, 1300 and 1600 ms the second is refused and the third passes, since 600 is at least
        // 500.
        if (lastTime != 0 && now - lastTime < INTERVAL) {
            return false;
        }
        lastTime = now;
        return true;
    }
}
