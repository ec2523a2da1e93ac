/*
 * Supplies default colours, drawables and flags for ThemeConfig, so a concrete theme only has to
 * give its type, its accent colour, its preset colour and its background. Almost every default
 * branches on isLightTheme(), which returns false here. A subclass that overrides only that one
 * method therefore switches text, icon, divider, card and popup colours together. The
 * activity-style colours branch on isDialogLight(), which defaults to the same value. The gradient
 * ends are read back out of getBackground(), and applyTo() pushes that background and the
 * system-bar lightness onto a window.
 */
package skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.ColorUtils;

import theme.ThemeConfig;

/**
 * Defaults for every ThemeConfig method. Colours follow isLightTheme(): dark text on light, white
 * text on dark.
 */
public abstract class BaseTheme implements ThemeConfig {

    /**
     * Left abstract, so every concrete theme must answer these five itself; the other defaults
     * here are built from them or from isLightTheme().
     */
    @Override
    public abstract int getType();

    @Override
    public abstract int getThemeColor();

    @Override
    public abstract void setThemeColor(int color);

    @Override
    public abstract int getDefaultThemeColor();

    @Override
    public abstract Drawable getBackground();

    /**
     * Converts dp to px with the system density rather than a context's, so it works without a
     * Context; at density 2.0 a radius of 16 becomes 32 px.
     */
    private static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Builds a new GradientDrawable on every call, so a caller can change its bounds or state
     * without touching another view's copy.
     */
    private static Drawable createRounded(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    /**
     * Returns the preset colour, not the user's accent; getTintColor() is the default that follows
     * the user's choice.
     */
    @Override
    public int getPrimaryColor() {
        return getDefaultThemeColor();
    }

    @Override
    public int getTextColor() {
        return ThemeColors.getTextColor(isLightTheme());
    }

    @Override
    public int getIconColor() {
        return isLightTheme() ? 0x8A000000 : 0x99FFFFFF;
    }

    @Override
    public int getTintColor() {
        return getThemeColor();
    }

    @Override
    public int getPrimaryTextColor() {
        return isLightTheme() ? 0xDE000000 : 0xFFFFFFFF;
    }

    @Override
    public int getSecondaryTextColor() {
        return isLightTheme() ? 0x8A000000 : 0x99FFFFFF;
    }

    @Override
    public int getNormalColor() {
        return isLightTheme() ? 0x61000000 : 0x80FFFFFF;
    }

    @Override
    public int getDividerColor() {
        return isLightTheme() ? 0x1F000000 : 0x1FFFFFFF;
    }

    @Override
    public int getRippleColor() {
        return isLightTheme() ? 0x1F000000 : 0x33FFFFFF;
    }

    @Override
    public int getPressedColor() {
        return isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
    }

    @Override
    public int getHighlightColor() {
        return isLightTheme() ? 0x26000000 : 0x4DFFFFFF;
    }

    /**
     * The activity-style colours follow isDialogLight() instead of isLightTheme(), so a theme can
     * pair dark pages with light dialog-style activities, or the reverse.
     */
    @Override
    public int getActivityPrimaryTextColor() {
        return isDialogLight() ? 0xDE000000 : 0xFFFFFFFF;
    }

    @Override
    public int getActivitySecondaryTextColor() {
        return isDialogLight() ? 0x8A000000 : 0x99FFFFFF;
    }

    @Override
    public int getActivityRippleColor() {
        return isDialogLight() ? 0x1F000000 : 0x33FFFFFF;
    }

    @Override
    public int getActivityDividerColor() {
        return isDialogLight() ? 0x1F000000 : 0x1FFFFFFF;
    }

    @Override
    public int getContentColor() {
        return getActivitySecondaryTextColor();
    }

    @Override
    public int getHintColor() {
        return getNormalColor();
    }

    @Override
    public int getDialogTextColor() {
        return 0xDE000000;
    }

    @Override
    public int getItemTextColor() {
        return ThemeColors.getTextColor(isLightTheme());
    }

    @Override
    public int getItemTextExtraColor() {
        return getSecondaryTextColor();
    }

    @Override
    public int getTitleBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public int getCardColor() {
        return isLightTheme() ? 0x0D000000 : 0x1AFFFFFF;
    }

    /**
     * Read from getBackground(), because subclasses keep their colours private.
     */
    @Override
    public int getStartColor() {
        return getBackgroundColors()[0];
    }

    @Override
    public int getEndColor() {
        // With a one-colour background, the start and end colours are the same single entry.
        int[] colors = getBackgroundColors();
        return colors[colors.length - 1];
    }

    /**
     * Always returns at least one colour, so index 0 and length - 1 never fail. A ColorDrawable
     * gives its one colour, and a GradientDrawable gives its gradient colours only from API 24,
     * where getColors() exists. Anything else falls back to white for light themes and black for
     * dark: an image background, a gradient on an older device, or a gradient with no colour
     * array.
     */
    private int[] getBackgroundColors() {
        Drawable drawable = getBackground();
        if (drawable instanceof ColorDrawable) {
            return new int[]{((ColorDrawable) drawable).getColor()};
        }
        if (drawable instanceof GradientDrawable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] colors = ((GradientDrawable) drawable).getColors();
            if (colors != null && colors.length > 0) {
                return colors;
            }
        }
        return new int[]{isLightTheme() ? Color.WHITE : Color.BLACK};
    }

    @Override
    public int getColorMode() {
        return isLightTheme() ? 1 : 0;
    }

    @Override
    public Drawable getDialogBackground() {
        return createRounded(isLightTheme() ? Color.WHITE : 0xFF222222, 16);
    }

    @Override
    public Drawable getActivityDialogBackground() {
        // In the dark case the end colour is first made opaque by OR-ing in full alpha, then a
        // faint white is composited over it. The panel therefore comes out slightly lighter than
        // the page edge, whatever alpha the background has.
        int color = isDialogLight() ? Color.WHITE
                : ColorUtils.compositeColors(0x14FFFFFF, getEndColor() | 0xFF000000);
        return createRounded(color, 8);
    }

    @Override
    public Drawable getPopupBackground() {
        return createRounded(isLightTheme() ? Color.WHITE : 0xFF2A2A2A, 12);
    }

    @Override
    public Drawable getMenuBackground() {
        return createRounded(isLightTheme() ? Color.WHITE : 0xFF2A2A2A, 4);
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean isLightBackground() {
        return isLightTheme();
    }

    @Override
    public boolean isLightStatusBar() {
        return isLightTheme();
    }

    @Override
    public boolean isLightNavigationBar() {
        return false;
    }

    @Override
    public boolean isImageBackground() {
        return false;
    }

    @Override
    public boolean isNightTheme() {
        return false;
    }

    @Override
    public boolean isDarkTheme() {
        return false;
    }

    @Override
    public boolean isDialogLight() {
        return isLightTheme();
    }

    @Override
    public boolean isBlurEnabled() {
        return false;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public void applyTo(Activity activity) {
        Window window = activity.getWindow();
        window.setBackgroundDrawable(getBackground());
        // The status bar is made transparent so the window background shows behind it; these
        // Window calls exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(isLightNavigationBar() ? Color.WHITE : Color.BLACK);
        }
        View decor = window.getDecorView();
        // Starts from the current flags so that system UI bits set elsewhere survive the
        // write-back below.
        int flags = decor.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each light flag is cleared as well as set, so switching from a light theme to a dark
            // one does not leave dark icons on a dark bar.
            if (isLightStatusBar()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        // The light navigation-bar flag exists only from API 26, so older devices keep their
        // default icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isLightNavigationBar()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }
}
