/*
 * Closes a Closeable, ignoring null and swallowing any exception the close throws.
 */
package utils;

import java.io.Closeable;

/**
 * Quiet close.
 */
public class IoUtil {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
