/*
 * Tells light colours from dark ones by the luminance of the colour made fully opaque.
 */
package app.config;

/**
 * Luminance test for theme colours.
 */
public class ColorUtils {

    public static boolean isLightColor(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5;
    }
}
