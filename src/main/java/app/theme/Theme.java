/*
 * Holds one preset's colors (start, end, accent, default accent), its id and its name resource,
 * and turns them into the drawables and flags BaseTheme asks for. Background and popup drawables
 * are start-to-end gradients, with id 0 drawn flat and id 4 drawn diagonally. Menu tint and the
 * status-bar check both use getBaseColor. ThemeManager fills the fields through setters, and
 * withType copies them into a new object, choosing NightTheme for type 99. Two themes are equal
 * when their ids match.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.graphics.drawable.DrawableCompat;

import skin.BaseTheme;

import skin.TintDrawable;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import app.config.ColorUtils;
import util.DensityUtils;

import util.AppContext;

import res.DrawableUtils;

/**
 * Preset-based theme. accentColor is the user's theme color, and defaultThemeColor is the preset
 * default it is compared against.
 */
public class Theme extends BaseTheme {

    private int themeId;
    private int startColor;
    private int endColor;
    private int accentColor;
    private int defaultThemeColor;
    private int nameResId;

    /**
     * Copies every field into a fresh object of the requested type, so switching night mode keeps
     * the preset and the chosen accent; a field added to this class must also be copied here or it
     * resets on each switch.
     */
    public Theme withType(int type) {
        Theme theme = type == 99 ? new NightTheme() : new Theme();
        theme.themeId = themeId;
        theme.startColor = startColor;
        theme.endColor = endColor;
        theme.accentColor = accentColor;
        theme.defaultThemeColor = defaultThemeColor;
        theme.nameResId = nameResId;
        return theme;
    }

    public Drawable createRoundedDrawable(int radius) {
        Drawable drawable;
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // Preset 4 runs from top-right to bottom-left; every other id runs top to bottom, matching
        // getBackground.
        if (themeId == 4) {
            orientation = GradientDrawable.Orientation.TR_BL;
        }
        drawable = new GradientDrawable(orientation, new int[]{startColor, endColor});
        ((GradientDrawable) drawable).setCornerRadius(radius);
        return drawable;
    }

    public int getThemeId() {
        return themeId;
    }

    public int getNameResId() {
        return nameResId;
    }

    protected int getBaseColor() {
        // Preset 0 has equal start and end colors, so a fixed dark grey is used instead; for any
        // other id the end color is returned, e.g. preset 3 gives 0xFF0C3555.
        if (themeId == 0) return 0xFF202020;
        return endColor;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getThemeColor() {
        return accentColor;
    }

    @Override
    public int getDefaultThemeColor() {
        return defaultThemeColor;
    }

    @Override
    public boolean isLightNavigationBar() {
        return false;
    }

    @Override
    public int getTitleBackgroundColor() {
        return 0x23000000;
    }

    @Override
    public int getCardColor() {
        return 0x1AFFFFFF;
    }

    @Override
    public void setThemeColor(int color) {
        accentColor = color;
    }

    @Override
    public boolean isLightBackground() {
        return ColorUtils.isLightColor(startColor);
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public boolean isImageBackground() {
        return false;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public Drawable getDialogBackground() {
        Drawable drawable = DrawableUtils.getDrawable(AppContext.getInstance().getApplication(), R.drawable.bottom_dialog_bg);
        TintDrawable tintDrawable = new TintDrawable(drawable);
        tintDrawable.setTintColor(0x80000000);
        return tintDrawable;
    }

    @Override
    public Drawable getPopupBackground() {
        return createRoundedDrawable(DensityUtils.dp2px(AppContext.getInstance().getApplication(), 12.0F));
    }

    @Override
    public Drawable getMenuBackground() {
        // mutate() is called before tinting so the tint stays on this drawable instead of
        // spreading to other drawables loaded from the same resource.
        Drawable drawable = DrawableUtils.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_menu_bg).mutate();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, getBaseColor());
        return drawable;
    }

    @Override
    public Drawable getBackground() {
        // Preset 0 gets a flat fill of its start color, matching the special case in getBaseColor.
        if (themeId == 0) {
            return new ColorDrawable(startColor);
        }
        if (themeId == 4) {
            return new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{startColor, endColor});
        }
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});

    }

    @Override
    public boolean isLightStatusBar() {
        return ColorUtils.isLightColor(getBaseColor());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Theme)) return false;
        Theme theme = (Theme) obj;
        // Only the id is compared, so the night and normal variants of one preset are equal, and
        // so are two copies with different accents.
        return themeId == theme.themeId;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setDefaultThemeColor(int defaultThemeColor) {
        this.defaultThemeColor = defaultThemeColor;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }
}
