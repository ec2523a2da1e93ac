/*
 * Stores the song cap for the recently added, recently played and most played lists in
 * PlayerPreferences, as a preset row index plus a custom value, and resolves the two to one
 * number.
 */
package helper;

import app.config.PlayerPreferences;

/**
 * Saved song cap of the recently added, recently played and most played lists.
 */
public class PlaylistLimitHelper {

    /** Song caps of the preset rows 0-6 of dialog_playlist_limit, as their labels read. */
    private static final int[] PRESETS = {25, 50, 100, 200, 300, 500, 1000};

    private static final String KEY_INDEX = "playlist_limit_index";
    private static final String KEY_CUSTOM = "playlist_limit_custom";

    private PlaylistLimitHelper() {
    }

    /**
     * Both values are always written together. An index outside PRESETS means the custom value
     * applies.
     */
    public static void setLimit(int index, int customLimit) {
        PlayerPreferences.getInstance().putInt(KEY_INDEX, index);
        PlayerPreferences.getInstance().putInt(KEY_CUSTOM, customLimit);
    }

    public static int getLimitIndex() {
        // With nothing saved, index 4 is used, which gives a cap of 300 songs.
        return PlayerPreferences.getInstance().getInt(KEY_INDEX, 4);
    }

    public static int getCustomLimit() {
        return PlayerPreferences.getInstance().getInt(KEY_CUSTOM, -1);
    }

    /**
     * The song cap for the current option; -1 = no cap.
     */
    public static int getLimit() {
        int index = getLimitIndex();
        // Example: index 2 gives 100. Index 7 with custom 150 gives 150. Index 7 with custom 0 or
        // -1 gives -1, meaning no cap.
        if (index >= 0 && index < PRESETS.length) {
            return PRESETS[index];
        }
        int custom = getCustomLimit();
        return custom > 0 ? custom : -1;
    }
}
