/*
 * Stores an on/off flag for the quality badge in player preferences, off by default, and posts an
 * event to the player on every change.
 */
package player;

import app.config.PlayerPreferences;

/**
 * Switch for the lossless/hi-res badge on the play screens.
 */
public class QualityLogoController {
    public static final String KEY = "preference_quality_logo";

    public static void setEnabled(boolean enabled) {
        PlayerPreferences.getInstance().putBoolean(KEY, enabled);
        // The posted event is a new instance of this class and holds no state, so the current
        // value has to be read back through isEnabled().
        PlayerManager.getInstance().postEvent(new QualityLogoController());
    }

    public static boolean isEnabled() {
        return PlayerPreferences.getInstance().getBoolean(KEY, false);
    }
}
