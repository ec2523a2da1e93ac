/*
 * Plays a two-step scale pulse on a view and fires a haptic tick: up to 1.3 with overshoot, then
 * back to 1, each half lasting 175 ms. A lazily created shared instance serves all callers and
 * holds no per-view state.
 */
package app.config;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * "Pop" of the favourite icon after the favourite flag changed.
 */
public class FavoriteAnimator {

    private static final long HALF_DURATION = 175;
    private static FavoriteAnimator instance;

    public static FavoriteAnimator getInstance() {
        if (instance == null) {
            instance = new FavoriteAnimator();
        }
        return instance;
    }

    public void start(final View view) {
        if (view == null) {
            return;
        }
        // Cancelling and resetting the scale first makes a quick second tap restart from rest
        // instead of growing from a half-finished pulse.
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(HALF_DURATION)
                .setInterpolator(new OvershootInterpolator())
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(HALF_DURATION).start())
                .start();
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
