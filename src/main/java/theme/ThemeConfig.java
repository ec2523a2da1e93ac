/*
 * Contract for a theme's colours, drawables and lightness flags. It also includes applyTo(), which
 * writes an activity's window background and system-bar appearance. In BaseTheme most colours
 * follow isLightTheme() or isDialogLight(), and getStartColor() and getEndColor() are read from
 * getBackground().
 */
package theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Colours and drawables of one app theme. skin.BaseTheme gives every method a default.
 */
public interface ThemeConfig {

    /**
     * 1 normal, 99 night.
     */
    int getType();

    /**
     * The user's accent colour.
     */
    int getThemeColor();

    void setThemeColor(int color);

    /**
     * The preset's own accent colour.
     */
    int getDefaultThemeColor();

    int getPrimaryColor();

    int getTextColor();

    int getIconColor();

    int getTintColor();

    int getPrimaryTextColor();

    int getSecondaryTextColor();

    int getNormalColor();

    int getDividerColor();

    int getRippleColor();

    int getPressedColor();

    int getHighlightColor();

    int getActivityPrimaryTextColor();

    int getActivitySecondaryTextColor();

    int getActivityRippleColor();

    int getActivityDividerColor();

    int getContentColor();

    int getHintColor();

    int getDialogTextColor();

    int getItemTextColor();

    int getItemTextExtraColor();

    int getTitleBackgroundColor();

    int getCardColor();

    /**
     * In BaseTheme these are the first and last colours of getBackground(), and the same colour
     * when it has only one.
     */
    int getStartColor();

    int getEndColor();

    /**
     * 0 dark, 1 light.
     */
    int getColorMode();

    Drawable getBackground();

    Drawable getDialogBackground();

    /**
     * In BaseTheme this is white when isDialogLight(); otherwise it is a slightly lighter, opaque
     * version of getEndColor().
     */
    Drawable getActivityDialogBackground();

    Drawable getPopupBackground();

    Drawable getMenuBackground();

    boolean isLightTheme();

    boolean isLightBackground();

    boolean isLightStatusBar();

    boolean isLightNavigationBar();

    boolean isImageBackground();

    boolean isNightTheme();

    boolean isDarkTheme();

    boolean isDialogLight();

    boolean isBlurEnabled();

    boolean isSupported(Context context);

    /**
     * Window background and system bar colours of the activity.
     */
    void applyTo(Activity activity);
}
