/*
 * Recolours a toolbar's navigation icon, overflow icon, menu item icons and title with the current
 * theme's text colour. Icons are tinted through compat wrappers and set back on the toolbar;
 * missing icons stay null. Menu items added after the call keep their old colours.
 */
package app.config;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import app.theme.ThemeManager;

/**
 * Tints a toolbar's icons and title with the current theme's text colour.
 */
public class ToolbarUtil {

    public static void setupToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        int color = ThemeManager.getInstance().getCurrentTheme().getTextColor();
        toolbar.setNavigationIcon(tint(toolbar.getNavigationIcon(), color));
        toolbar.setOverflowIcon(tint(toolbar.getOverflowIcon(), color));
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setIcon(tint(item.getIcon(), color));
        }
        toolbar.setTitleTextColor(color);
    }

    private static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate keeps the tint from reaching other users of the same drawable resource, which
        // otherwise share its state.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
