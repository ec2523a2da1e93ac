/*
 * Path helpers: the parent directory, the file name without its last extension, and a non-negative
 * int id for a folder. Each returns null, or 0, for a null path.
 */
package app.util;

import java.io.File;
import java.util.Locale;

public class MusicSetIdUtil {

    private MusicSetIdUtil() {
    }

    public static String getDirectory(String path) {
        if (path == null) {
            return null;
        }
        return new File(path).getParent();
    }

    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole: ".nomedia" stays as is, while
        // "song.live.mp3" becomes "song.live".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static int fromPath(String folderPath) {
        if (folderPath == null) {
            return 0;
        }
        // Lowercasing with Locale.ROOT makes paths differing only in case share an id. The mask
        // clears the sign bit, so a hash of -5 becomes 2147483643.
        return folderPath.toLowerCase(Locale.ROOT).hashCode() & 0x7fffffff;
    }
}
