/*
 * Lazily created singleton that tracks which lyric line matches the playback position. onProgress
 * runs on player ticks. When the song changes, it resets and starts a lyric search; on later ticks
 * it looks up the latest line at or before progress plus the song's lyric offset. A changed line
 * triggers PlayerManager.notifyThemeChanged so the displayed title is rebuilt. The enabled flag is
 * persisted in PlayerPreferences. The fields are volatile because the ticks, the search callback
 * and the getters all read or write them.
 */
package bluetooth;

import android.content.Context;

import com.prisario.music.entity.Music;

import java.util.Map;
import java.util.TreeMap;

import app.config.PlayerPreferences;
import app.lrc.LyricText;
import app.lyric.LrcSearchListener;
import app.lyric.LrcSearchRequest;
import app.lyricsearch.LrcSearchManager;

import player.PlayerManager;

import statusbar.StatusBarLyricsManager;

/**
 * Shows the current lyric line as the media-session title, so car displays and Bluetooth
 * receivers (AVRCP) show the lyrics. The lines come from the song's lyric as the lyric search
 * finds it.
 */
public class BluetoothLyricController {
    /**
     * Preference key for the enabled flag, which defaults to off.
     */
    private static final String KEY = "preference_bluetooth_lyric";

    private static volatile BluetoothLyricController instance;

    private volatile boolean enabled;
    /**
     * Maps each line's start time to its text; TreeMap supports the floorEntry lookup. The map is
     * always replaced whole and never changed after assignment, so readers never see it
     * half-filled.
     */
    private volatile TreeMap<Integer, String> lines = new TreeMap<>();
    /**
     * MIN_VALUE makes the first valid song always count as a change.
     */
    private volatile int loadedMusicId = Integer.MIN_VALUE;
    private volatile String currentLine;

    private BluetoothLyricController() {
        enabled = PlayerPreferences.getInstance().getBoolean(KEY, false);
    }

    /**
     * Double-checked locking; it relies on instance being volatile.
     */
    public static BluetoothLyricController getInstance() {
        if (instance == null) {
            synchronized (BluetoothLyricController.class) {
                if (instance == null) {
                    instance = new BluetoothLyricController();
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        PlayerPreferences.getInstance().putBoolean(KEY, enabled);
        // Turning the flag off clears the line and notifies, so the real title returns at once.
        // Turning it on waits for the next tick.
        if (!enabled) {
            currentLine = null;
            PlayerManager.getInstance().notifyThemeChanged();
        }
    }

    /**
     * The line to show instead of the title, or null for the real title.
     */
    public String getCurrentLine() {
        return enabled ? currentLine : null;
    }

    /**
     * The current line whatever the Bluetooth setting, for the status-bar lyrics.
     */
    public String getLine() {
        return currentLine;
    }

    /**
     * Called on every progress tick of the player. Lines are followed while Bluetooth or
     * status-bar lyrics are on.
     */
    public void onProgress(final Music music, int progress) {
        // Status-bar lyrics need the lines too, so lines are followed while either feature is on.
        boolean wanted = enabled || StatusBarLyricsManager.getInstance().getState().isEnabled();
        if (!wanted || music == null || !music.isValid()) {
            return;
        }
        // The first tick of a new song only resets and starts the search. Line lookup begins on
        // later ticks, once a result has arrived.
        if (music.getId() != loadedMusicId) {
            loadedMusicId = music.getId();
            lines = new TreeMap<>();
            currentLine = null;
            LrcSearchManager.getInstance().search(new LrcSearchRequest(music), 3, new LrcSearchListener() {
                @Override
                public void onLrcSearchStart(LrcSearchRequest request) {
                }

                @Override
                public boolean isSearchEnabled(LrcSearchRequest request) {
                    return true;
                }

                @Override
                public boolean isAttachedTo(Context context) {
                    return false;
                }

                @Override
                public void onLyricChanged(LrcSearchRequest request, LyricText lyric) {
                    TreeMap<Integer, String> parsed = new TreeMap<>();
                    for (LyricText.Line line : lyric.getLines()) {
                        parsed.put((int) line.getTime(), line.getText());
                    }
                    // Drops a late result for a previous song. If song A's lyrics arrive after B
                    // has started, B's lines are kept.
                    if (loadedMusicId == music.getId()) {
                        lines = parsed;
                    }
                }
            });
            return;
        }
        // With lines at 0 and 5000, progress 4800 and offset 300, the key is 5100, which selects
        // the line at 5000.
        Map.Entry<Integer, String> entry = lines.floorEntry(progress + music.getLyricOffset());
        String line = entry != null ? entry.getValue() : null;
        // An empty line counts as no line, so the real title shows during instrumental gaps.
        if (line != null && line.isEmpty()) {
            line = null;
        }
        // Null-safe comparison: the player is notified only when the line actually changes, not on
        // every tick.
        if (line == null ? currentLine != null : !line.equals(currentLine)) {
            currentLine = line;
            PlayerManager.getInstance().notifyThemeChanged();
        }
    }
}
