/*
 * Asks ShortcutManagerCompat whether the current launcher accepts requests to pin shortcuts, and
 * returns its answer unchanged.
 */
package shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Whether the launcher accepts pinned shortcuts.
 */
public class PackageUtil {

    public static boolean isShortcutSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
