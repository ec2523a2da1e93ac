/*
 * Passes large objects between screens through a static in-memory map shared by the whole process.
 */
package util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory hand-over of large objects from a screen to the dialog or activity it opens. Values
 * are lost when the process dies, so callers null-check.
 */
public class PreferenceUtil {

    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        // ConcurrentHashMap rejects null values, so a null value removes the key instead; a null
        // key throws.
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
    }

    public static Object get(String key, boolean remove) {
        // With remove true the value can be read only once, which suits a one-time hand-over.
        return remove ? VALUES.remove(key) : VALUES.get(key);
    }
}
