/*
 * Wraps the "preference_equalizer" PrefsStore and adds a type suffix (_b, _f, _i) to each key. The
 * same name saved as a boolean, a float and an int therefore lands in three separate entries, and
 * each getter reads only its matching put.
 */
package app.equalizer;

import prefs.PrefsStore;

public class EqualizerPrefs {
    private final PrefsStore prefs = new PrefsStore("preference_equalizer");

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key + "_b", defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key + "_f", defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key + "_i", defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.putBoolean(key + "_b", value);
    }

    public void putFloat(String key, float value) {
        prefs.putFloat(key + "_f", value);
    }

    public void putInt(String key, int value) {
        prefs.putInt(key + "_i", value);
    }
}
