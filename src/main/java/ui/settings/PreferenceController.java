/*
 * Base for the settings section controllers: holds the hosting activity and offers empty
 * lifecycle, event and theme hooks that subclasses override as needed.
 */
package ui.settings;

import com.prisario.music.activity.base.BaseActivity;

import theme.ThemeConfig;

public abstract class PreferenceController {
    protected final BaseActivity activity;

    public PreferenceController(BaseActivity activity) {
        this.activity = activity;
    }

    public void onEvent(Object event) {
    }

    public void onDestroy() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onThemeChanged(ThemeConfig theme) {
    }
}
