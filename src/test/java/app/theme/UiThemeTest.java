/*
 * Drives the theme screens through real clicks under Robolectric. After each change it checks
 * three things: the manager's current theme, the look of screens that are already open, and what a
 * fresh manager reads back. Every test starts from reset singletons. reloaded() resets them again
 * mid-test to stand in for a restart, so any theme it returns must have come from saved state.
 * Dialog results are delivered on the main looper, so each click that opens or closes a dialog is
 * followed by idling it before the assertions.
 */
package app.theme;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.AccentColorDialog;
import app.dialog.ThemeSelectDialog;
import com.prisario.music.activity.MainActivity;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import sound.effect.virtrualizer.equalizer.musicplayer.UiScreens;
import theme.ThemeConfig;

/** Themes chosen on the settings screen: saved, re-applied to open screens and reloaded. */
@RunWith(RobolectricTestRunner.class)
public class UiThemeTest {

    /**
     * Runs before each test so a theme chosen by an earlier test cannot still be held in memory.
     */
    @Before
    public void reset() throws Exception {
        UiScreens.resetSingletons();
    }

    /** A fresh manager, as after a restart: reads what was saved. */
    private static ThemeConfig reloaded() throws Exception {
        // Dropping the singletons first makes getCurrentTheme rebuild from what was stored, so
        // anything set only in memory is lost here.
        UiScreens.resetSingletons();
        return ThemeManager.getInstance().getCurrentTheme();
    }

    @Test
    public void presetFromSettingsRethemesOpenScreensAndIsSaved() throws Exception {
        Activity main = UiScreens.openLibrary(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The theme row opens a plain Dialog holding a ListView, found through ShadowDialog rather
        // than the fragment manager.
        settings.findViewById(R.id.preference_theme).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = UiScreens.find(dialog.getWindow().getDecorView(), ListView.class, null);
        // Five presets are offered. Item 3 is clicked with its view, position and id all 3, so the
        // saved theme id 3 checked below is the clicked position.
        assertEquals(5, list.getCount());
        list.performItemClick(list.getChildAt(3), 3, 3);
        ShadowLooper.idleMainLooper();
        // Choosing closes the picker. The main screen, opened before settings, is re-themed in
        // place: its window background becomes a GradientDrawable with preset 3's two colours.
        assertFalse(dialog.isShowing());
        GradientDrawable bg = (GradientDrawable) main.getWindow().getDecorView().getBackground();
        assertArrayEquals(new int[]{0xFF2E6A8F, 0xFF0C3555}, bg.getColors());
        // Read through a fresh manager, which proves the choice was written out and not only
        // applied.
        assertEquals(3, ((Theme) reloaded()).getThemeId());
    }

    /** Taps preset 2 in the picker (a preview), then presses the button; returns the theme id after. */
    private static int pickPreset2(MainActivity main, ThemeSelectDialog picker, int button) {
        RecyclerView presets = picker.getView().findViewById(R.id.recycler_view);
        presets.getChildAt(2).performClick();
        assertEquals(2, ((Theme) ThemeManager.getInstance().getCurrentTheme()).getThemeId());
        assertTrue(main.getWindow().getDecorView().getBackground() instanceof GradientDrawable);
        picker.getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return ((Theme) ThemeManager.getInstance().getCurrentTheme()).getThemeId();
    }

    /** The picker shown on first run previews a tapped preset; cancel restores the old one, OK keeps it. */
    @Test
    public void firstRunPickerPreviewsAndCancelRestores() throws Exception {
        // Opening the library on a first run shows ThemeSelectDialog by itself, and
        // UiScreens.fragment fetches that instance.
        MainActivity main = UiScreens.openLibrary(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        ThemeSelectDialog firstRun = UiScreens.fragment(main, ThemeSelectDialog.class);
        // Cancel undoes the preview and leaves preset 0.
        assertEquals(0, pickPreset2(main, firstRun, R.id.dialog_button_cancel));
        // A second picker is shown by hand and the looper idled, so its view exists before
        // pickPreset2 reads its list.
        ThemeSelectDialog again = new ThemeSelectDialog();
        again.show(main.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, pickPreset2(main, again, R.id.dialog_button_ok));
        // The reload returns id 2, so the preset kept with OK was saved.
        assertEquals(2, ((Theme) reloaded()).getThemeId());
    }

    /** Sent to the background and back, not recreated: a dismiss without OK still restores the old preset. */
    @Test
    public void pickerBackFromTheBackgroundStillRestoresOnDismiss() throws Exception {
        MainActivity main = UiScreens.openLibrary(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        ThemeSelectDialog picker = UiScreens.fragment(main, ThemeSelectDialog.class);
        ((RecyclerView) picker.getView().findViewById(R.id.recycler_view)).getChildAt(2).performClick();
        // The activity goes to the background and returns on the same controller, so it and the
        // dialog fragment stay the same instances and are not recreated.
        UiScreens.controller.pause().saveInstanceState(new Bundle()).stop();
        UiScreens.controller.restart().resume();
        // Cancelling the dialog, rather than pressing a button, is the dismiss path, and the
        // previewed preset 2 must still roll back to 0.
        picker.getDialog().cancel();
        ShadowLooper.idleMainLooper();
        ThemeConfig current = ThemeManager.getInstance().getCurrentTheme();
        assertEquals(0, ((Theme) current).getThemeId());
        assertFalse(current.equals(main));
    }

    @Test
    public void libraryRowTextIsLightOnTheDarkTheme() throws Exception {
        Activity main = UiScreens.openLibrary(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        TextView title = main.findViewById(R.id.music_item_title);
        assertEquals("Morning Light", title.getText().toString());
        // calculateLuminance gives 0 for black and 1 for white, so above 0.5 means the title and
        // artist texts are light on the theme this test starts with.
        assertTrue(ColorUtils.calculateLuminance(title.getCurrentTextColor()) > 0.5);
        TextView artist = main.findViewById(R.id.music_item_artist);
        assertTrue(ColorUtils.calculateLuminance(artist.getCurrentTextColor()) > 0.5);
    }

    @Test
    public void nightModeToggleIsSavedAndReapplied() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View item = settings.findViewById(R.id.preference_dark_mode);
        // One click on the row turns night mode on, selects the row's switch and repaints the
        // settings window with a plain ColorDrawable.
        item.performClick();
        assertTrue(ThemeManager.getInstance().getCurrentTheme().isNightTheme());
        assertTrue(item.findViewById(R.id.c_pref_switch).isSelected());
        assertEquals(0xFF222222, ((ColorDrawable) settings.getWindow().getDecorView().getBackground()).getColor());
        // After the reload the saved theme comes back as a NightTheme. The next check again goes
        // through getInstance().
        assertTrue(reloaded() instanceof NightTheme);
        item.performClick();
        assertFalse(ThemeManager.getInstance().getCurrentTheme().isNightTheme());
        // Turning night mode off is saved too, not only turning it on.
        assertFalse(reloaded().isNightTheme());
    }

    @Test
    public void accentColourIsSavedAndSharedByPresets() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.preference_accent_color).performClick();
        ShadowLooper.idleMainLooper();
        // The accent row opens AccentColorDialog as a fragment, and child 3 of its grid holds the
        // swatch that is clicked.
        DialogFragment picker = UiScreens.fragment(settings, AccentColorDialog.class);
        RecyclerView grid = picker.getView().findViewById(R.id.g1_accent_grid);
        grid.getChildAt(3).findViewById(R.id.accent_color_image).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking swatch 3 sets ThemeManager.palette[3] as the theme colour, both now and after a
        // reload.
        assertEquals(ThemeManager.palette[3], ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        assertEquals(ThemeManager.palette[3], reloaded().getThemeColor());
        // The accent is not tied to one preset: every preset theme reports the same chosen colour.
        for (ThemeConfig preset : ThemeManager.getInstance().getPresetThemes()) {
            assertEquals(ThemeManager.palette[3], preset.getThemeColor());
        }
    }
}
