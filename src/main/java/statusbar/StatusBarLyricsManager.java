/*
 * Lazily created singleton that reads the setting from PlayerPreferences on every call. When the
 * setting is on and a line is available, it wraps the current line in a colour span for the
 * ticker.
 */
package statusbar;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import app.config.PlayerPreferences;

import bluetooth.BluetoothLyricController;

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

    /**
     * Builds a new snapshot on each call, which does not follow later preference changes; a
     * setting that was never stored reads as off.
     */
    public StatusBarLyricsState getState() {
        return new StatusBarLyricsState(PlayerPreferences.getInstance().getBoolean(KEY, false));
    }

    /** The current lyric line in the chosen colour for the notification ticker; null when off. */
    public CharSequence getTicker() {
        String line = BluetoothLyricController.getInstance().getLine();
        if (!getState().isEnabled() || line == null) {
            return null;
        }
        SpannableString text = new SpannableString(line);
        int color = PlayerPreferences.getInstance().getInt("status_bar_lyrics_color", 0xFFFFFFFF);
        // The span covers the whole line; the colour is opaque white when no colour has been
        // stored.
        text.setSpan(new ForegroundColorSpan(color), 0, line.length(), 0);
        return text;
    }
}
