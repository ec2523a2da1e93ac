/*
 * Keeps the app-wide current theme. It loads the theme lazily from the color_theme preferences and
 * saves it on each change. Each change is pushed to player listeners and to every registered view
 * tree. Themes are built from the presets table. Views are styled by walking a tree and giving
 * each tagged view to a per-call SkinListener before the default ThemeViewApplier. setThemeColor
 * and setNightMode both edit or copy the current Theme and go through setCurrentTheme, which saves
 * the theme and tells all listeners and registered views.
 */
package app.theme;

import skin.SkinListener;

import theme.ThemeConfig;

import skin.ThemeProvider;

import app.ui2.MusicEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import android.view.View;
import android.view.ViewGroup;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import prefs.PrefsStore;

import player.PlayerManager;

public class ThemeManager implements ThemeProvider {

    public static final int[] palette = new int[]{0xFFFFCD27, 0xFFEF3259, 0xFF1AD169, 0xFF00A8EE, 0xFF5EF8E8, 0xFFFFE249,
            0xFFE44BFE, 0xFFFF8787, 0xFF8C57FF, 0xFFF56894, 0xFF3AE1A9, 0xFFFF8B00, 0xFF3D5AFE, 0xFF79E2F8, 0xFFE180F3};

    // start color, end color, default theme color, name resource
    public static final int[][] presets = new int[][]{
            {0xFF111113, 0xFF111113, 0xFFEF3259, R.string.dark_theme},
            {0xFF711139, 0xFF4D112B, 0xFFEF3259, R.string.red_theme},
            {0xFFAE8410, 0xFF9A6D00, 0xFFFFCD27, R.string.yellow_theme},
            {0xFF2E6A8F, 0xFF0C3555, 0xFF00A8EE, R.string.blue_theme},
            {0xFF168D4D, 0xFF062A55, 0xFF1AD169, R.string.green_theme},
    };

    private final PrefsStore preferences;

    /**
     * volatile plus the double-checked lock in getCurrentTheme make sure the lazily loaded theme
     * is created once and seen fully built by every thread.
     */
    private volatile ThemeConfig currentTheme;
    private ThemeViewApplier viewThemer;
    private final Object themeLock = new Object();
    private static volatile ThemeManager instance;
    /**
     * WeakHashMap keys let a registered view be collected once nothing else holds it; the value is
     * the listener passed to register.
     */
    private final Map<View, SkinListener> registeredViews = new WeakHashMap<>();

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public ThemeManager() {
        preferences = new PrefsStore("color_theme");
        viewThemer = new ThemeViewApplier();
    }

    /**
     * An out-of-range position falls back to preset 0. The fourth column, a string resource id, is
     * stored through setNameResId.
     */
    public static ThemeConfig createPresetTheme(int pos) {
        if (pos < 0 || pos >= presets.length) {
            pos = 0;
        }
        Theme theme = new Theme();
        theme.setThemeId(pos);
        theme.setStartColor(presets[pos][0]);
        theme.setEndColor(presets[pos][1]);
        theme.setThemeColor(presets[pos][2]);
        theme.setNameResId(presets[pos][3]);
        // The default starts equal to the theme color, so getDefaultThemeColor returns the preset's
        // column 2.
        theme.setDefaultThemeColor(theme.getThemeColor());
        return theme;
    }

    private ThemeConfig loadSavedTheme() {
        // When the theme_type key exists it alone picks a preset, ignoring any saved color and
        // night type; saveTheme removes that key, so after the first save the loader reads the
        // three keys below instead.
        if (preferences.contains("theme_type")) return createPresetTheme(preferences.getInt("theme_type", 0));
        Theme theme;
        // A missing theme_type_2 defaults to 1, the plain Theme type; only 99 yields a NightTheme.
        if (preferences.getInt("theme_type_2", 1) == 99)
            theme = new NightTheme();
        else theme = new Theme();
        int themeId = preferences.getInt("theme_id", 0);
        int themeColor = preferences.getInt("theme_color", presets[0][2]);
        // An out-of-range stored id is clamped to 0 so the presets lookups below cannot index past
        // the table.
        if (themeId < 0 || themeId >= presets.length) themeId = 0;
        theme.setThemeId(themeId);
        theme.setThemeColor(themeColor);
        theme.setStartColor(presets[themeId][0]);
        theme.setEndColor(presets[themeId][1]);
        // The default comes from the preset, not from the saved color. This keeps
        // getDefaultThemeColor tied to the id while the theme color can be any saved accent.
        theme.setDefaultThemeColor(presets[themeId][2]);
        theme.setNameResId(presets[themeId][3]);
        return theme;
    }

    @Override
    public ThemeConfig getCurrentTheme() {
        if (currentTheme == null) {
            synchronized (themeLock) {
                if (currentTheme == null) {
                    currentTheme = loadSavedTheme();
                }
            }
        }
        return currentTheme;
    }

    @Override
    public SkinListener getSkinListener() {
        return viewThemer;
    }

    public List<ThemeConfig> getPresetThemes() {
        List<ThemeConfig> list = new ArrayList<>();
        for (int i = 0; i < presets.length; i++) {
            list.add(createPresetTheme(i));
        }
        // When a non-default accent was chosen, every preset in the list shows that saved accent
        // instead of its own column-2 color.
        if (preferences.getBoolean("use_accent_color", false)) {
            int themeColor = preferences.getInt("theme_color", presets[0][2]);
            for (ThemeConfig theme : list) {
                theme.setThemeColor(themeColor);
            }
        }
        return list;
    }

    private void saveTheme(Theme theme) {
        Map<String, Object> values = new HashMap<>();
        values.put("theme_type_2", theme.getType());
        values.put("theme_id", theme.getThemeId());
        values.put("theme_color", theme.getThemeColor());
        preferences.putAll(values);
        // putAll runs first, so the new keys are stored before theme_type is removed and the next
        // load takes the newer path.
        if (preferences.contains("theme_type"))
            preferences.remove("theme_type");
    }

    @Override
    public void setCurrentTheme(ThemeConfig theme) {
        // The field is set before listeners run so any getCurrentTheme call made from a listener
        // already sees the new theme; only Theme instances are persisted.
        currentTheme = theme;
        if (theme instanceof Theme) saveTheme((Theme) theme);
        for (MusicEventListener listener : PlayerManager.getInstance().getListeners()) {
            if (listener != null) {
                listener.applyTheme(theme);
            }
        }
        PlayerManager.getInstance().notifyThemeChanged();
        // A copy of the entries is iterated so a register call made while a tree is being themed
        // cannot change the map during the loop.
        for (Map.Entry<View, SkinListener> entry : new ArrayList<>(registeredViews.entrySet())) {
            applyTheme(entry.getKey(), theme, entry.getValue());
        }
    }


    public void setNightMode(boolean night) {
        // Builds a new object rather than editing the current one, e.g. night true gives a
        // NightTheme with the same id and accent, which setCurrentTheme saves with type 99.
        setCurrentTheme(((Theme) getCurrentTheme()).withType(night ? 99 : 1));
    }

    public void setThemeColor(int color) {
        Theme theme = (Theme) getCurrentTheme();
        // Example: on preset 1 (default 0xFFEF3259), picking 0xFFFFCD27 stores use_accent_color
        // true, and picking 0xFFEF3259 again stores false. The current object is changed in place,
        // then setCurrentTheme saves the color and notifies everyone.
        boolean useAccentColor = color != theme.getDefaultThemeColor();
        preferences.putBoolean("use_accent_color", useAccentColor);
        theme.setThemeColor(color);
        setCurrentTheme(theme);
    }

    /**
     * Walks the tree depth-first. A tagged view goes to listener first; when it returns false the
     * default applier styles it.
     */
    public void applyTheme(View root, ThemeConfig theme, SkinListener listener) {
        if (root == null) {
            return;
        }
        Object tag = root.getTag();
        if (tag != null) {
            // With a null listener, or one that returns false, the default applier styles the
            // view.
            boolean handled = listener != null && listener.applyThemeToView(theme, tag, root);
            if (!handled) {
                getSkinListener().applyThemeToView(theme, tag, root);
            }
        }
        // Children are visited with the same listener, so one call covers the whole subtree.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme, listener);
            }
        }
    }

    public void applyTheme(View root) {
        applyTheme(root, getCurrentTheme(), getSkinListener());
    }

    /**
     * Themes the tree now and again on every later setCurrentTheme, while the view lives.
     */
    public void register(View root, SkinListener listener) {
        if (root == null) {
            return;
        }
        // The tree is themed at once and then remembered, so it also follows every later
        // setCurrentTheme; a null listener is allowed and leaves styling to the default applier.
        applyTheme(root, getCurrentTheme(), listener);
        registeredViews.put(root, listener);
    }

    /**
     * Styles this one view as if it carried the tag.
     */
    public void applyWithTag(View view, SkinListener listener, String tag) {
        if (view != null && listener != null) {
            listener.applyThemeToView(getCurrentTheme(), tag, view);
        }
    }
}
