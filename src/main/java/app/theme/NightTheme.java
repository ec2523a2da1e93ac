/*
 * Dark variant of the preset theme. It keeps the preset fields that Theme.withType copies in, but
 * reports type 99 and flags itself as night and dark. Its window and dialog backgrounds are a flat
 * dark-grey fill instead of the preset gradient. Popup and menu backgrounds both load the same
 * night popup drawable rather than being built or tinted from the preset colors.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import res.DrawableUtils;

import util.AppContext;

public class NightTheme extends Theme {

    @Override
    public int getType() {
        // Theme.withType and ThemeManager.loadSavedTheme test for 99 to build a NightTheme, and
        // ThemeManager.saveTheme stores this value under theme_type_2, so changing it here breaks
        // restoring night mode.
        return 99;
    }

    @Override
    public boolean isLightBackground() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public Drawable getDialogBackground() {
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public Drawable getPopupBackground() {
        return DrawableUtils.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean isNightTheme() {
        return true;
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public boolean isImageBackground() {
        return false;
    }

    @Override
    public boolean isDarkTheme() {
        return true;
    }

    @Override
    public Drawable getMenuBackground() {
        return DrawableUtils.getDrawable(AppContext.getInstance().getApplication(), R.drawable.popup_bg_night);
    }

    @Override
    public Drawable getBackground() {
        return new ColorDrawable(0xFF222222);
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }
}
