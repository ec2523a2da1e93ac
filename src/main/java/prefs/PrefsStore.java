/*
 * Gives typed reads and writes over one named private SharedPreferences file, opened lazily from
 * the app's Application. Every method goes through getPreferences. While no Application is
 * available, reads return the given default, contains returns false, and writes, removals and bulk
 * puts are dropped without error. Writes use apply(), so they update memory at once and reach disk
 * asynchronously.
 */
package prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import util.AppContext;

/**
 * Typed access to one SharedPreferences file. Getters return the default while no Application is
 * set; writes use apply().
 */
public class PrefsStore {

    private final String name;
    /**
     * Cached after the first successful lookup; while it is still null, each call tries the lookup
     * again.
     */
    private SharedPreferences preferences;

    public PrefsStore(String name) {
        this.name = name;
    }

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            Application app = AppContext.getInstance().getApplication();
            if (app != null) {
                preferences = app.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    public boolean contains(String key) {
        SharedPreferences sp = getPreferences();
        return sp != null && sp.contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        SharedPreferences sp = getPreferences();
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning def; the other typed getters behave the same way.
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public int getInt(String key, int def) {
        SharedPreferences sp = getPreferences();
        return sp == null ? def : sp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public float getFloat(String key, float def) {
        SharedPreferences sp = getPreferences();
        return sp == null ? def : sp.getFloat(key, def);
    }

    public void putFloat(String key, float value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putFloat(key, value).apply();
        }
    }

    public long getLong(String key, long def) {
        SharedPreferences sp = getPreferences();
        return sp == null ? def : sp.getLong(key, def);
    }

    public void putLong(String key, long value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public String getString(String key, String def) {
        SharedPreferences sp = getPreferences();
        return sp == null ? def : sp.getString(key, def);
    }

    public void putString(String key, String value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public void remove(String... keys) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        // All keys are removed in one editor with a single apply; an empty array still applies an
        // empty edit.
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void putAll(Map<String, ?> values) {
        SharedPreferences sp = getPreferences();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            // A null value deletes its key, so one map can both set and clear entries.
            if (value == null) {
                editor.remove(entry.getKey());
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof String) {
                // Values of any other type, such as a Double or a Set, are skipped without error.
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // The whole map is committed with one apply, so the file never holds only part of it.
        editor.apply();
    }
}
