/*
 * Robolectric tests that change the equalizer three ways: a band drag on its screen, a preset
 * choice with a later band edit, and a switch of effect group. Each test checks the
 * EffectGroupEvent posted on the EventBus. It then calls PlayerFixture.resetSingletons and reads
 * EqualizerManager again, so a value only passes if it was stored as well as applied. setUp starts
 * playback and enables the equalizer before subscribing, and tearDown unsubscribes so no later
 * test posts into this instance's list.
 */
package app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ui.fragment.EqualizerFragment;
import data.EffectManager;
import event.EffectGroupEvent;
import player.PlayerFixture;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerEqualizerTest {
    /**
     * Filled by onEvent in posting order; tests clear it just before the action under test, so
     * index 0 is the first event that action caused.
     */
    public final List<EffectGroupEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EffectGroupEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        List<Music> songs = PlayerFixture.library();
        // Playback of the whole fixture library, starting at its first song, is set up before any
        // equalizer call.
        PlayerManager.getInstance().playList(songs, songs.get(0), 2);
        PlayerFixture.settle();
        // Enabled before register, so any event this call posts is not collected into events.
        EqualizerManager.getInstance().setEnabled(true, false);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void bandDraggedOnTheScreenBecomesCustomCurveSavedAndPosted() throws Exception {
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        PlayerFixture.settle();
        // Page 0 of the activity is cast to the equalizer fragment, whose seek group holds one row
        // per band.
        EqualizerFragment page = (EqualizerFragment) activity.getPageFragment(0);
        ViewGroup group = page.getView().findViewById(R.id.equalizer_seek_group);
        SeekBar first = group.getChildAt(0).findViewById(R.id.equalizer_item_seek);
        events.clear();
        // Calls the listener directly with fromUser true, as a drag would; the position is 70% of
        // the bar's max by integer division (a max of 100 gives 70), and the assertions below
        // expect band 0 to read 6 afterwards.
        page.onProgressChanged(first, first.getMax() * 70 / 100, true);
        PlayerFixture.settle();
        assertTrue(events.get(0).hasAny(EffectGroupEvent.BAND_LEVEL));
        // Rebuilding the singletons before reading proves the curve, its id 1 and the enabled flag
        // were persisted, not just held in memory.
        PlayerFixture.resetSingletons();
        EqualizerEffect saved = EqualizerManager.getInstance().getCurrentEffect();
        assertEquals(1, saved.getId());
        assertEquals(6f, saved.getBandValue(0), 0.01f);
        assertTrue(EqualizerManager.getInstance().isEnabled());
    }

    @Test
    public void presetChosenIsAppliedSavedAndPostedAndABandEditKeepsItsCurve() throws Exception {
        EqualizerEffect bass = EffectManager.getInstance().findEffectById(4);
        events.clear();
        EqualizerManager.getInstance().setCurrentEffect(bass);
        PlayerFixture.settle();
        assertTrue(events.get(0).hasAny(EffectGroupEvent.PRESET));
        PlayerFixture.resetSingletons();
        assertEquals(4, EqualizerManager.getInstance().getCurrentEffect().getId());
        // Asks for 20 on band 9 and reads 15 back, so the value is capped; the edit also turns the
        // current effect into id 1 with the preset's other bands copied, while the stored preset 4
        // keeps its own band 0.
        EqualizerManager.getInstance().setBandValue(org.robolectric.RuntimeEnvironment.getApplication(), 9, 20f);
        EqualizerEffect custom = EqualizerManager.getInstance().getCurrentEffect();
        assertEquals(1, custom.getId());
        assertEquals(15f, custom.getBandValue(9), 0.01f);
        assertEquals(bass.getBandValue(0), custom.getBandValue(0), 0.01f);
        assertEquals(bass.getBandValue(0), EffectManager.getInstance().findEffectById(4).getBandValue(0), 0.01f);
    }

    @Test
    public void switchingEffectGroupsLeavesNo3dSurroundFromTheLastOne() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Group -1 turns reverse on, so the later switch to group -4 must be what clears it.
        EqualizerManager.getInstance().setEffectGroup(EffectGroupFactory.createPreset(context, -1), true);
        assertTrue(EqualizerManager.getInstance().isReverseEnabled());
        EqualizerManager.getInstance().setEffectGroup(EffectGroupFactory.createPreset(context, -4), true);
        PlayerFixture.settle();
        // The switch is announced as one event marking every part changed, and it is the last one
        // posted.
        assertTrue(events.get(events.size() - 1).isAllChanged());
        PlayerFixture.resetSingletons();
        assertEquals(-4, EqualizerManager.getInstance().getEffectGroupId());
        assertFalse(EqualizerManager.getInstance().isReverseEnabled());
        // After the reload the current curve's band 0 matches the voice descriptor, which is the
        // curve group -4 brings with it.
        assertEquals(audio.EffectDescriptors.getVoice(context).getBandValue(0), EqualizerManager.getInstance().getCurrentEffect().getBandValue(0), 0.01f);
    }
}
