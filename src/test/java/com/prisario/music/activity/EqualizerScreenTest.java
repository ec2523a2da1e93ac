/*
 * Opens ActivityEqualizer through EqualizerTestKit and checks what each gesture does on page 0
 * (bands, presets, reverb) and on page 2 (sound changer). The resulting effects are read back from
 * EqualizerManager and EffectManager. Several tests call restart() and reopen the screen to prove
 * a choice was stored and not only held in memory. Presets are picked from a popup list read with
 * popupRow, and the name and delete dialogs are driven with enterName and clickListRow.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.EqualizerTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.equalizer.EqualizerManager;
import app.theme.ThemeManager;
import data.EffectManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The equalizer page, its preset dialogs and the sound-changer page, run through the screen. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest {

    @Before
    public void setUp() throws Exception {
        // Drops singletons so no manager state leaks between tests.
        restart();
    }

    /**
     * Band rows sit at even child indices of the seek group, so band n is child 2n; band 2, for
     * example, is child 4.
     */
    private static SeekBar band(View page, int band) {
        return (SeekBar) ((ViewGroup) page.findViewById(R.id.equalizer_seek_group)).getChildAt(band * 2)
                .findViewById(R.id.equalizer_item_seek);
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.equalizer_text)).getText().toString();
    }

    @Test
    public void bandDragSavesGainAsCustomPresetAndSurvivesRestart() throws Exception {
        View page = page(openEnabled(), 0);
        assertTrue(page.findViewById(R.id.equalizer_box).isSelected());
        // Dragging to the full width puts band 0 at its top value.
        drag(band(page, 0), 1f);
        EqualizerEffect effect = EqualizerManager.getInstance().getCurrentEffect();
        // Moving a band switches the current effect to id 1, the Custom preset, with a gain of 15
        // at the top of the bar.
        assertEquals(1, effect.getId());
        assertEquals(15f, effect.getBandValue(0), 0.01f);
        assertEquals("Custom", title(page));

        // After a restart the gain is read back from storage, and the bar's progress at its
        // maximum shows that the page was rebuilt from it.
        restart();
        page = page(open(ActivityEqualizer.class), 0);
        assertEquals(15f, EqualizerManager.getInstance().getCurrentEffect().getBandValue(0), 0.01f);
        assertEquals(band(page, 0).getMax(), band(page, 0).getProgress());
        assertEquals("Custom", title(page));
    }

    @Test
    public void bassBoostLiftsTheLowestBandAndFlatZeroesAll() throws Exception {
        // Night mode is set before the screen opens, so the popup is built with the dark theme.
        ThemeManager.getInstance().setNightMode(true);
        View page = page(openEnabled(), 0);
        page.findViewById(R.id.equalizer_text_parent).performClick();
        idle();
        // night mode's list is dark grey: a row not chosen reads light on it
        TextView unchosen = popupRow(2).findViewById(R.id.item_equalizer_popup_name);
        assertTrue(ColorUtils.calculateLuminance(unchosen.getCurrentTextColor()) > 0.5);
        // Popup row 1 is Bass boost, and row 5 further down is Flat.
        popupRow(1).performClick();
        idle();
        assertEquals("Bass boost", title(page));
        // Bass boost raises the lowest band above the highest.
        assertTrue(band(page, 0).getProgress() > band(page, 9).getProgress());

        page.findViewById(R.id.equalizer_text_parent).performClick();
        idle();
        popupRow(5).performClick();
        idle();
        assertEquals("Flat", title(page));
        for (int i = 0; i < EqualizerEffect.BAND_COUNT; i++) {
            assertEquals(0f, EqualizerManager.getInstance().getCurrentEffect().getBandValue(i), 0.01f);
            // A gain of 0 sits at the midpoint of each bar.
            assertEquals(band(page, i).getMax() / 2, band(page, i).getProgress());
        }
    }

    @Test
    public void savedPresetIsListedAndDuplicateNameRefused() throws Exception {
        View page = page(openEnabled(), 0);
        drag(band(page, 2), 0.8f);
        // The icon opens the name dialog that saves the bands as a preset.
        page.findViewById(R.id.equalizer_icon).performClick();
        enterName("My Sound");
        assertEquals("My Sound", title(page));
        assertTrue(EffectManager.getInstance().hasEffectNamed("My Sound"));
        page.findViewById(R.id.equalizer_text_parent).performClick();
        idle();
        // popupRow(-1) reads the last row, where the newly saved preset is listed.
        assertEquals("My Sound", ((TextView) popupRow(-1).findViewById(R.id.item_equalizer_popup_name)).getText());

        int count = EffectManager.getInstance().getEffects().size();
        drag(band(page, 4), 0.2f);
        page.findViewById(R.id.equalizer_icon).performClick();
        Dialog dialog = enterName("My Sound");
        // A name already in use is refused with a toast and leaves the dialog open.
        assertEquals("This name is already in use", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Nothing was added to the effects list.
        assertEquals(count, EffectManager.getInstance().getEffects().size());
    }

    @Test
    public void deletingTheCurrentUserPresetFallsBackToCustom() throws Exception {
        View page = page(openEnabled(), 0);
        drag(band(page, 1), 0.9f);
        page.findViewById(R.id.equalizer_icon).performClick();
        enterName("Loud");
        page.findViewById(R.id.equalizer_text_parent).performClick();
        idle();
        // A long press on the user preset opens a list dialog, and row 1 of that list deletes it.
        popupRow(-1).performLongClick();
        idle();
        clickListRow(1);
        assertFalse(EffectManager.getInstance().hasEffectNamed("Loud"));
        // Deleting the preset in use falls back to the Custom effect, id 1.
        assertEquals(1, EqualizerManager.getInstance().getCurrentEffect().getId());
    }

    @Test
    public void reverbChoiceIsKept() throws Exception {
        View page = page(openEnabled(), 0);
        page.findViewById(R.id.equalizer_reverb).performClick();
        idle();
        // Row 3 of the reverb list is stored as reverb index 2 and shown as Large room.
        clickListRow(3);
        assertEquals(2, EqualizerManager.getInstance().getReverbIndex());
        assertEquals("Large room", ((TextView) page.findViewById(R.id.equalizer_reverb)).getText());

        // The choice survives a restart and is shown again on the reopened page.
        restart();
        page = page(open(ActivityEqualizer.class), 0);
        assertEquals("Large room", ((TextView) page.findViewById(R.id.equalizer_reverb)).getText());
    }

    @Test
    public void soundChangerChoiceIsKept() throws Exception {
        View page = page(openEnabled(), 2);
        // Turns the sound changer on, then picks the third option of the compress group.
        page.findViewById(R.id.equalizer_sound_changer_box).performClick();
        ((ViewGroup) page.findViewById(R.id.equalizer_compress_group)).getChildAt(2).performClick();
        idle();
        assertTrue(EqualizerManager.getInstance().isSoundChangerEnabled());

        restart();
        page = page(open(ActivityEqualizer.class), 2);
        // After the restart, both the box and the chosen option come back selected.
        assertTrue(page.findViewById(R.id.equalizer_sound_changer_box).isSelected());
        assertTrue(((ViewGroup) page.findViewById(R.id.equalizer_compress_group)).getChildAt(2).isSelected());
    }
}
