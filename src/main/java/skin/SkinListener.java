package skin;

import android.view.View;

import theme.ThemeConfig;

/**
 * Styles one view for its tag.
 */
public interface SkinListener {

    /**
     * Returns true when the view was handled, so the default applier skips it.
     */
    boolean applyThemeToView(ThemeConfig theme, Object tag, View view);
}
