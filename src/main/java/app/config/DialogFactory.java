/*
 * Builds plain and list dialog parameter objects pre-filled with colours from the theme that is
 * current at call time. Both builders go through style for background, text, button and ripple
 * colours. The list builder then adds selection settings on top.
 */
package app.config;

import android.content.Context;

import dialog.Dialog2;
import dialog.ListDialog;

import app.theme.ThemeManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import theme.ThemeConfig;

/**
 * Dialog params pre-styled from the current theme. Callers fill the texts and listeners.
 */
public class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog2.DialogParams createDialogParams(Context context) {
        Dialog2.DialogParams params = new Dialog2.DialogParams();
        style(params);
        return params;
    }

    public static ListDialog.ListDialogParams createListDialogParams(Context context) {
        ListDialog.ListDialogParams params = new ListDialog.ListDialogParams();
        style(params);
        ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
        // -1 leaves no row selected until the caller sets an index; the selected row is drawn in
        // the theme colour with the check icon.
        params.selectedIndex = -1;
        params.selectedColor = theme.getThemeColor();
        params.selectedIcon = R.drawable.vector_single_check_selector;
        return params;
    }

    /**
     * Reads the theme on every call, so params built before a theme change keep the old colours.
     */
    private static void style(Dialog2.DialogParams params) {
        ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();
        params.background = theme.getActivityDialogBackground();
        params.titleColor = theme.getActivityPrimaryTextColor();
        params.messageColor = theme.getActivitySecondaryTextColor();
        params.buttonColor = theme.getThemeColor();
        params.rippleColor = theme.getActivityRippleColor();
        params.dimAmount = 0.5f;
        params.softInputMode = 0;
    }
}
