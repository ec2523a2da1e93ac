/*
 * Opens ActivityEffectGroup and works its RecyclerView rows directly. A tap applies a group, and a
 * long press opens an edit dialog with edit, rename and delete. The applied state is read from
 * EqualizerManager, and the stored user groups are read from EffectManager. Each test starts from
 * restart(), so the only user group is the one it saves, which appears at row 6 after the built-in
 * ones. Every action is followed by idle(), because its results are only seen after the main
 * looper runs.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.EqualizerTestKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.EffectGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.equalizer.EqualizerManager;
import audio.EffectDescriptors;
import data.EffectManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The effect-group list: applying a group sets every part of it; a user group can be edited, renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerEffectGroupTest {
    /**
     * Set by openList; row() measures this list and reads children from it, so openList must run
     * first.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Drops singletons left by the previous test, so each test starts from fresh manager
        // state.
        restart();
    }

    private ActivityEffectGroup openList() throws InterruptedException {
        ActivityEffectGroup activity = open(ActivityEffectGroup.class);
        list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        return activity;
    }

    /** Row of the list, laid out tall enough to hold every group. */
    private View row(int position) {
        // A RecyclerView only has children after a layout pass; the 4000-pixel height leaves room
        // for every row, and with the list laid out from the top, getChildAt(position) matches the
        // adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list.getChildAt(position);
    }

    @Test
    public void builtInGroupAppliesAllItsParts() throws Exception {
        EqualizerManager manager = EqualizerManager.getInstance();
        openList();
        row(1).performClick(); // 3D rotate
        idle();
        // Applying the group turns both the master switch and the equalizer on.
        assertTrue(manager.isEnabled() && manager.isEqualizerEnabled());
        assertArrayEquals(EffectDescriptors.get3d(RuntimeEnvironment.getApplication()).getValues(),
                manager.getCurrentEffect().getValues(), 0.01f);
        assertTrue(manager.isRotateEnabled() && manager.isReverseEnabled());
        // Rotate strength 0.15 and reverse strength 1 are the values the test expects this group
        // to set.
        assertEquals(0.15f, manager.getRotateStrength(), 0.001f);
        assertEquals(1f, manager.getReverseStrength(), 0.001f);
        // The applied group's row shows as checked.
        assertTrue(((CheckBox) row(1).findViewById(R.id.g1_row_check)).isChecked());

        row(4).performClick(); // tone high: the 3D parts go off
        idle();
        // Applying another group turns off the parts it does not include rather than layering on
        // the previous group.
        assertFalse(manager.isRotateEnabled() || manager.isReverseEnabled() || manager.isEqualizerEnabled());
        assertTrue(manager.isTempoSelected());
        // The applied group id the test expects for this row is -5.
        assertEquals(-5, manager.getEffectGroupId());
    }

    @Test
    public void savedGroupIsListedAppliedEditedRenamedAndDeleted() throws Exception {
        EqualizerManager manager = EqualizerManager.getInstance();
        ActivityEffectGroup activity = openList();
        row(5).performClick(); // tone low
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((MenuBuilder) toolbar.getMenu()).performItemAction(toolbar.getMenu().getItem(1), 0);
        idle();
        // A blank name is refused with a toast and leaves the dialog open.
        Dialog dialog = enterName(" ");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enterName("Mine");
        // The new group shows up at row 6, after the built-in ones.
        assertEquals("Mine", ((TextView) row(6).findViewById(R.id.g1_row_title)).getText());

        row(0).performClick(); // 3D reverse: the tone goes off
        idle();
        row(6).performClick();
        idle();
        // The only user group is at index 0 of EffectManager's list.
        EffectGroup group = EffectManager.getInstance().getEffectGroups().get(0);
        assertEquals(group.getId(), manager.getEffectGroupId());
        // Applying the saved group brings back the tone it captured and drops the reverse that row
        // 0 had set.
        assertTrue(manager.isTempoSelected() && !manager.isReverseEnabled());

        row(6).performLongClick();
        idle();
        // The long press opens a dialog fragment; its edit button starts ActivityEqualizer for
        // this group.
        editDialog(activity).getDialog().findViewById(R.id.edit).performClick();
        idle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the started intent, so the screen is built from it here.
        ActivityController<ActivityEqualizer> screen = Robolectric.buildActivity(ActivityEqualizer.class, next).setup();
        assertEquals("Mine", ((Toolbar) screen.get().findViewById(R.id.toolbar)).getTitle().toString());
        page(screen.get(), 2).findViewById(R.id.equalizer_sound_changer_box).performClick();
        // The assertion follows the pause, so the group is expected to be stored by then.
        screen.pause();
        idle();
        assertTrue(EffectManager.getInstance().getEffectGroups().get(0).isSoundChangerEnabled());

        row(6).performLongClick();
        idle();
        editDialog(activity).getDialog().findViewById(R.id.rename).performClick();
        idle();
        enterName("Ours");
        assertEquals("Ours", EffectManager.getInstance().getEffectGroups().get(0).getName());

        row(6).performLongClick();
        idle();
        editDialog(activity).getDialog().findViewById(R.id.delete).performClick();
        idle();
        // Delete asks for confirmation in a second dialog, confirmed here with OK.
        findText(dialogView(), "OK").performClick();
        idle();
        assertTrue(EffectManager.getInstance().getEffectGroups().isEmpty());
        // With the group gone, no group is applied any more and the id reads 0.
        assertEquals(0, manager.getEffectGroupId());
    }

    /**
     * Takes the most recently added fragment, which is the edit dialog that the long press just
     * opened.
     */
    private static DialogFragment editDialog(ActivityEffectGroup activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }
}
