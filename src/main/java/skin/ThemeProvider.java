/*
 * Interface only: implementations hand out and replace the current ThemeConfig and give the
 * fallback SkinListener.
 */
package skin;

import theme.ThemeConfig;

/**
 * Source of the current theme.
 */
public interface ThemeProvider {

    ThemeConfig getCurrentTheme();

    /**
     * Default applier for tags no listener handled.
     */
    SkinListener getSkinListener();

    void setCurrentTheme(ThemeConfig theme);
}
