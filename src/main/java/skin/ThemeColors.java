/*
 * Static text colours keyed either by a boolean or by getColorMode()'s int; getTextColor(true)
 * equals getPrimaryColor(1), and any mode other than 1 counts as dark.
 */
package skin;

/**
 * Text colours on light and dark surfaces.
 */
public class ThemeColors {

    private ThemeColors() {
    }

    public static int getTextColor(boolean lightTheme) {
        return lightTheme ? 0xDE000000 : 0xFFFFFFFF;
    }

    /**
     * colorMode is ThemeConfig.getColorMode(): 1 light, 0 dark.
     */
    public static int getPrimaryColor(int colorMode) {
        return colorMode == 1 ? 0xDE000000 : 0xFFFFFFFF;
    }

    public static int getSecondaryColor(int colorMode) {
        return colorMode == 1 ? 0x8A000000 : 0x99FFFFFF;
    }
}
