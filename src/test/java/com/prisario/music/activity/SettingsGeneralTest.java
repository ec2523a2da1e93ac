package com.prisario.music.activity;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.PreferenceItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.config.PlayerPreferences;
import app.dialog.AccentColorDialog;
import app.dialog.ShuffleSettingDialog;
import app.dialog.ThemeSelectDialog;
import app.theme.NightTheme;
import app.theme.Theme;
import app.theme.ThemeManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The general rows of the settings screen: theme, dark mode, accent, screens they open, shuffle, page effect. */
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

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    @Test
    public void themeRowAppliesThePickedPresetToTheOpenScreen() {
        click(settings, R.id.preference_theme);
        tapListRow(3);
        Theme theme = (Theme) ThemeManager.getInstance().getCurrentTheme();
        assertEquals(3, theme.getThemeId());
        TextView title = settings.findViewById(R.id.preference_theme).findViewById(R.id.c_pref_title);
        assertEquals(settings.getString(R.string.blue_theme), title.getText().toString());
    }

    @Test
    public void themeDialogPreviewsLiveAndCancelRestores() {
        new ThemeSelectDialog().show(settings.getSupportFragmentManager(), null);
        idle();
        ThemeSelectDialog dialog = shown(settings, ThemeSelectDialog.class);
        RecyclerView list = laidOut(dialog.getView().findViewById(R.id.recycler_view));
        list.getChildAt(2).performClick();
        idle();
        assertEquals(2, ((Theme) ThemeManager.getInstance().getCurrentTheme()).getThemeId());
        TextView title = settings.findViewById(R.id.preference_theme).findViewById(R.id.c_pref_title);
        assertEquals(settings.getString(R.string.yellow_theme), title.getText().toString());
        dialog.getView().findViewById(R.id.dialog_button_cancel).performClick();
        idle();
        assertEquals(0, ((Theme) ThemeManager.getInstance().getCurrentTheme()).getThemeId());
    }

    @Test
    public void darkModeRowTogglesTheNightTheme() {
        click(settings, R.id.preference_dark_mode);
        assertTrue(ThemeManager.getInstance().getCurrentTheme() instanceof NightTheme);
        assertTrue(settings.findViewById(R.id.preference_dark_mode).findViewById(R.id.c_pref_switch).isSelected());
        click(settings, R.id.preference_dark_mode);
        assertFalse(ThemeManager.getInstance().getCurrentTheme() instanceof NightTheme);
    }

    @Test
    public void accentColorSwatchAndCustomColourBecomeTheThemeColour() {
        click(settings, R.id.preference_accent_color);
        AccentColorDialog dialog = shown(settings, AccentColorDialog.class);
        RecyclerView grid = laidOut(dialog.getView().findViewById(R.id.g1_accent_grid));
        grid.getChildAt(1).findViewById(R.id.accent_color_image).performClick();
        idle();
        assertEquals(ThemeManager.palette[1], ThemeManager.getInstance().getCurrentTheme().getThemeColor());

        click(settings, R.id.preference_accent_color);
        dialog = shown(settings, AccentColorDialog.class);
        grid = laidOut(dialog.getView().findViewById(R.id.g1_accent_grid));
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.accent_color_image).performClick();
        ((SeekBar) dialog.getView().findViewById(R.id.g1_accent_hue)).setProgress(120);
        ((SeekBar) dialog.getView().findViewById(R.id.g1_accent_saturation)).setProgress(100);
        dialog.getView().findViewById(R.id.g1_dialog_ok).performClick();
        idle();
        assertEquals(0xFF00FF00, ThemeManager.getInstance().getCurrentTheme().getThemeColor());
    }

    @Test
    public void rowsOpenTheirScreens() {
        click(settings, R.id.preference_now_playing_style);
        assertEquals(ActivityPlayStyle.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.preference_scan);
        assertEquals(ScanMusicActivity.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.preference_find_duplicate);
        assertEquals(ActivityDuplicatedFinder.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.preference_status_bar_lyrics);
        assertEquals(ActivityStatusBarLyrics.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shuffleDialogSavesWhichListsShowTheButton() {
        PlayerPreferences.getInstance().setShuffleButtonVisibleAt(-1, true);
        click(settings, R.id.preference_shuffle_button);
        ShuffleSettingDialog dialog = shown(settings, ShuffleSettingDialog.class);
        RecyclerView list = laidOut(dialog.getView().findViewById(R.id.shuffle_setting_recycler));
        list.getChildAt(1).performClick();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertFalse(PlayerPreferences.getInstance().isShowShuffleButton(-1));
    }

    @Test
    public void libraryOrderDialogReordersAndHidesTheLibraryTabs() {
        PlayerPreferences.getInstance().putString("library_tabs", null);
        org.robolectric.Shadows.shadowOf(settings.getApplication()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore.install(
                sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        MainActivity main = open(MainActivity.class);
        click(settings, R.id.preference_library_order);
        View dialog = shown(settings, app.dialog.TabManagerDialog.class).getView();
        RecyclerView list = laidOut(dialog.findViewById(R.id.tab_manager_recycler));
        list.getChildAt(0).findViewById(R.id.tab_manager_item_select).performClick();
        ((app.recycler.ItemMoveListener) list.getAdapter()).onItemMove(1, 2);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(settings.getString(R.string.albums), tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void pageEffectDialogSavesTheChosenEffect() {
        PlayerPreferences.getInstance().setPageEffectIndex(0);
        click(settings, R.id.preference_page_effect);
        View dialog = shown(settings, app.dialog.PageEffectDialog.class).getView();
        String[] names = settings.getResources().getStringArray(R.array.page_effect_names);
        byText(dialog, names[1]).performClick();
        idle();
        assertEquals(1, PlayerPreferences.getInstance().getPageEffectIndex());
    }
}
