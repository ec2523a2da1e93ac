/*
 * Converts between a value in a range and its 0..1 position; interpolate does not clamp, while
 * toFraction clamps its result.
 */
package app.helper;

/**
 * Linear mapping between a range and a 0..1 fraction.
 */
public class MathUtil {

    public static float interpolate(float from, float to, float fraction) {
        // No clamping: interpolate(10, 20, 1.5) gives 25.
        return from + (to - from) * fraction;
    }

    public static float toFraction(float from, float to, float value) {
        // Equal ends would divide by zero, so an empty range maps to 0.
        if (from == to) {
            return 0f;
        }
        float fraction = (value - from) / (to - from);
        // For example, from 10 to 20 with value 25 gives 1.5, clamped to 1.
        return Math.max(0f, Math.min(1f, fraction));
    }
}
