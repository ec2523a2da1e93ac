/*
 * Detects the device's system skin once and caches the answer for the rest of the process.
 */
package util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Detects MIUI.
 */
public class MiuiHelper {

    /**
     * Null until the first isMiui call, then holds the result.
     */
    private static Boolean miui;

    public static boolean isMiui() {
        if (miui == null) {
            String name = null;
            // SystemProperties is read by reflection; any failure leaves name null.
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getMethod("get", String.class);
                name = (String) get.invoke(null, "ro.miui.ui.version.name");
            } catch (Exception ignored) {
            }
            // An empty property value gives false; when the property could not be read, a
            // manufacturer name comparison decides, ignoring case.
            miui = name != null ? !TextUtils.isEmpty(name) : "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }
        return miui;
    }
}
