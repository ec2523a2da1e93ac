package app.equalizer;

import prefs.PrefsStore;

/**
 * The type suffix keeps the same key separate per type. An int under "gain" is stored as "gain_i"
 * and a float as "gain_f".
 */
public class EqualizerPrefs {
    private final PrefsStore prefs = new PrefsStore("preference_equalizer");

    public boolean getBoolean(String k, boolean d) {
        return prefs.getBoolean(k + "_b", d);
    }

    public float getFloat(String k, float d) {
        return prefs.getFloat(k + "_f", d);
    }

    public int getInt(String k, int d) {
        return prefs.getInt(k + "_i", d);
    }

    public void putBoolean(String k, boolean v) {
        prefs.putBoolean(k + "_b", v);
    }

    public void putFloat(String k, float v) {
        prefs.putFloat(k + "_f", v);
    }

    public void putInt(String k, int v) {
        prefs.putInt(k + "_i", v);
    }
}
