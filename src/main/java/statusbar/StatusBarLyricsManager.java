package statusbar;

import app.config.PlayerPreferences;

/**
 * The status-bar lyrics setting. When on, the playback notification carries the current lyric
 * line as its ticker text.
 */
public class StatusBarLyricsManager {

    public static final String KEY = "status_bar_lyrics";

    private static StatusBarLyricsManager instance;

    private StatusBarLyricsManager() {
    }

    public static synchronized StatusBarLyricsManager getInstance() {
        if (instance == null) {
            instance = new StatusBarLyricsManager();
        }
        return instance;
    }

    public StatusBarLyricsState getState() {
        return new StatusBarLyricsState(PlayerPreferences.getInstance().getBoolean(KEY, false));
    }
}
