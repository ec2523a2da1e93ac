/*
 * Null-safe equality, an empty-text flag and int parsing that falls back to a default instead of
 * throwing.
 */
package util;

/**
 * Null-safe equality and small parsing helpers.
 */
public class EqualsUtil {

    public static boolean isEqual(Object a, Object b) {
        // Two nulls, or the same reference, count as equal; a null a with a non-null b is false.
        return a == b || (a != null && a.equals(b));
    }

    /** 0 when the text is null or empty, 1 otherwise. */
    public static int emptyState(String text) {
        return text == null || text.isEmpty() ? 0 : 1;
    }

    public static int parseInt(String text, int def) {
        if (text == null) {
            return def;
        }
        try {
            // Surrounding whitespace is trimmed, so " 42 " gives 42; "4.2", "" and values past the
            // int range throw NumberFormatException and return def.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
