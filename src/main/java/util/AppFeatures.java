/*
 * Static checks on the running SDK level and on one stored install value, each read afresh on
 * every call.
 */
package util;

import android.os.Build;

import app.config.PlayerPreferences;

/**
 * Platform and install checks.
 */
public class AppFeatures {

    /**
     * Inclusive: true on API 23 itself as well as above it.
     */
    public static boolean isAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Uses the same API 23 threshold as isAboveMarshmallow().
     */
    public static boolean supportsKeepAlive() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean needsBluetoothPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * From Android 12 the system fades out a player that loses audio focus, so playing along with
     * another app only works below.
     */
    public static boolean isSimultaneousSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    /** True when this install was updated from an older app version. */
    public static boolean isOldVersion() {
        return PlayerPreferences.getInstance().getInstallVersion() == 100;
    }
}
