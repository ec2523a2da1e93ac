/*
 * Robolectric tests for the general rows of the settings screen: theme presets and their live
 * preview, dark mode, accent colour, shuffle-button lists, library tab order and page effect.
 * setUp applies preset theme 0 before building the screen, so tests that cancel a preview compare
 * against a known theme, and tearDown closes every screen opened through SettingsUi. Each test
 * drives a row or its dialog, waits with idle where the change is posted, and then checks both the
 * saved value and the text the screen shows.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.config.PlayerPreferences;
import app.dialog.AccentColorDialog;
import app.dialog.PageEffectDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.TabManagerDialog;
import app.dialog.ThemeSelectDialog;
import app.recycler.ItemMoveListener;
import app.theme.NightTheme;
import app.theme.Theme;
import app.theme.ThemeManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The general rows of the settings screen: theme, dark mode, accent, the screens they open, shuffle, page effect, tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralTest {
    private SettingActivity settings;

    @Before
    public void setUp() {
        ThemeManager.getInstance().setCurrentTheme(ThemeManager.createPresetTheme(0));
        settings = open(SettingActivity.class);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * The cast to Theme throws if the current theme is of another type, such as the night theme.
     */
    private int themeId() {
        return ((Theme) ThemeManager.getInstance().getCurrentTheme()).getThemeId();
    }

    @Test
    public void themeRowAppliesThePickedPresetToTheOpenScreen() {
        click(settings, R.id.preference_theme);
        // Row 3 of the theme list is preset 3, and the row title must then name the blue theme.
        tapListRow(3);
        assertEquals(3, themeId());
        assertEquals(settings.getString(R.string.blue_theme), text(settings, R.id.preference_theme, R.id.c_pref_title));
    }

    @Test
    public void themeDialogPreviewsLiveAndCancelRestores() {
        new ThemeSelectDialog().show(settings.getSupportFragmentManager(), null);
        idle();
        View dialog = shown(settings, ThemeSelectDialog.class).getView();
        // Clicking list child 2 applies preset 2 at once, before any OK, and the row already shows
        // the yellow theme's name; cancel must put back preset 0 from setUp.
        list(dialog, R.id.recycler_view).getChildAt(2).performClick();
        idle();
        assertEquals(2, themeId());
        assertEquals(settings.getString(R.string.yellow_theme), text(settings, R.id.preference_theme, R.id.c_pref_title));
        dialog.findViewById(R.id.dialog_button_cancel).performClick();
        idle();
        assertEquals(0, themeId());
    }

    @Test
    public void themeDialogStillRestoresAfterTheScreenIsRebuilt() {
        // Preset 4 is applied first, then preset 2 is previewed and the screen rebuilt; cancelling
        // in the rebuilt dialog must still return to 4, so the theme to restore survives
        // recreation.
        ThemeManager.getInstance().setCurrentTheme(ThemeManager.createPresetTheme(4));
        new ThemeSelectDialog().show(settings.getSupportFragmentManager(), null);
        idle();
        list(shown(settings, ThemeSelectDialog.class).getView(), R.id.recycler_view).getChildAt(2).performClick();
        settings = (SettingActivity) again(settings, true);
        shown(settings, ThemeSelectDialog.class).getView().findViewById(R.id.dialog_button_cancel).performClick();
        idle();
        assertEquals(4, themeId());
    }

    @Test
    public void darkModeRowTogglesTheNightTheme() {
        // Each click flips between the night theme and a non-night theme, and the row's selected
        // state follows.
        click(settings, R.id.preference_dark_mode);
        assertTrue(ThemeManager.getInstance().getCurrentTheme() instanceof NightTheme);
        assertTrue(settings.findViewById(R.id.preference_dark_mode).isSelected());
        click(settings, R.id.preference_dark_mode);
        assertFalse(ThemeManager.getInstance().getCurrentTheme() instanceof NightTheme);
    }

    @Test
    public void accentColorSwatchAndCustomColourBecomeTheThemeColour() {
        click(settings, R.id.preference_accent_color);
        View dialog = shown(settings, AccentColorDialog.class).getView();
        // Swatch 1 must become palette[1] exactly.
        list(dialog, R.id.g1_accent_grid).getChildAt(1).findViewById(R.id.accent_color_image).performClick();
        idle();
        assertEquals(ThemeManager.palette[1], ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        click(settings, R.id.preference_accent_color);
        dialog = shown(settings, AccentColorDialog.class).getView();
        RecyclerView grid = list(dialog, R.id.g1_accent_grid);
        // The last grid item is the custom colour; hue 120 at saturation 100 is pure green in HSV,
        // so the saved colour must be 0xFF00FF00.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.accent_color_image).performClick();
        ((SeekBar) dialog.findViewById(R.id.g1_accent_hue)).setProgress(120);
        ((SeekBar) dialog.findViewById(R.id.g1_accent_saturation)).setProgress(100);
        dialog.findViewById(R.id.g1_dialog_ok).performClick();
        idle();
        assertEquals(0xFF00FF00, ThemeManager.getInstance().getCurrentTheme().getThemeColor());
    }

    @Test
    public void shuffleDialogSavesWhichListsShowTheButton() {
        // List -1 starts with the button shown; clicking the second row of the dialog and OK must
        // leave it hidden for list -1.
        PlayerPreferences.getInstance().setShuffleButtonVisibleAt(-1, true);
        click(settings, R.id.preference_shuffle_button);
        View dialog = shown(settings, ShuffleSettingDialog.class).getView();
        list(dialog, R.id.shuffle_setting_recycler).getChildAt(1).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertFalse(PlayerPreferences.getInstance().isShowShuffleButton(-1));
    }

    @Test
    public void libraryOrderDialogReordersAndHidesTheLibraryTabs() {
        // Clearing "library_tabs" makes the main screen start from its default tab set; the audio
        // permission and one fake song are in place before MainActivity opens.
        PlayerPreferences.getInstance().putString("library_tabs", null);
        Shadows.shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        FakeMediaStore.install(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        MainActivity main = open(MainActivity.class);
        click(settings, R.id.preference_library_order);
        View dialog = shown(settings, TabManagerDialog.class).getView();
        RecyclerView tabs = list(dialog, R.id.tab_manager_recycler);
        // Unticking the first tab and swapping rows 1 and 2 must leave the already open main
        // screen with five tabs, Albums first, once the dialog is confirmed.
        tabs.getChildAt(0).findViewById(R.id.tab_manager_item_select).performClick();
        ((ItemMoveListener) tabs.getAdapter()).onItemMove(1, 2);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        TabLayout library = main.findViewById(R.id.tab_layout);
        assertEquals(5, library.getTabCount());
        assertEquals(settings.getString(R.string.albums), library.getTabAt(0).getText().toString());
    }

    @Test
    public void pageEffectDialogSavesTheChosenEffect() {
        PlayerPreferences.getInstance().setPageEffectIndex(0);
        click(settings, R.id.preference_page_effect);
        String[] names = settings.getResources().getStringArray(R.array.page_effect_names);
        // The dialog row is found by the second name in the page-effect array, and clicking it
        // must save index 1.
        byText(shown(settings, PageEffectDialog.class).getView(), names[1]).performClick();
        assertEquals(1, PlayerPreferences.getInstance().getPageEffectIndex());
    }
}
