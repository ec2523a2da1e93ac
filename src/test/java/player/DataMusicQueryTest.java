/*
 * Checks MusicQuery's static helpers against the fixture library. It covers turning milliseconds
 * into time text, seek steps and icons driven by the time_forward_backward preference, matching
 * and finding songs, and gathering the songs of a list of sets.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.config.PlayerPreferences;
import data.DataFixture;
import data.EffectManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** MusicQuery's rules: time text, seek steps, song identity and the songs of selected sets. */
@RunWith(RobolectricTestRunner.class)
public class DataMusicQueryTest {

    @Test
    public void timeTextAndSeekSteps() throws Exception {
        DataFixture.freshLibrary();
        // A negative time shows as 0:00. 185999 ms truncates to 3:05 rather than rounding to 3:06,
        // and an hour or more adds an hours field.
        assertEquals("0:00", MusicQuery.formatTime(-5));
        assertEquals("3:05", MusicQuery.formatTime(185999));
        assertEquals("1:00:01", MusicQuery.formatTime(3601000));
        // The default step is 15000 ms. A preference value of 30 makes the backward step -30000,
        // so the value is read as seconds and negated for going back.
        assertEquals(15000, MusicQuery.getForwardStep());
        // AudioPreferenceController's choice
        PlayerPreferences.getInstance().putInt("time_forward_backward", 30);
        assertEquals(-30000, MusicQuery.getBackwardStep());
        assertEquals(R.drawable.vector_forward_30, MusicQuery.getForwardIcon());
        assertEquals(R.drawable.vector_backward_30, MusicQuery.getBackwardIcon());
    }

    @Test
    public void identityAndSelectedSets() throws Exception {
        EffectManager manager = DataFixture.freshLibrary();
        List<Music> all = manager.getMusics(-1);
        Music copy = manager.getMusic(all.get(2).getId());
        assertTrue(MusicQuery.isSameMusic(all.get(2), copy));
        assertFalse(MusicQuery.isSameMusic(all.get(2), null));
        assertEquals(2, MusicQuery.indexOf(all, copy));
        // An empty music matches no entry, so indexOf returns -1.
        assertEquals(-1, MusicQuery.indexOf(all, Music.createEmpty()));

        List<MusicSet> sets = Arrays.asList(manager.getMusicSet(-4, "Anna Vale"),
                manager.getMusicSet(-5, "Sunrise"));
        // Anna Vale and Sunrise both hold Morning Light and Dawn. The plain query returns all 4
        // entries, and the true flag collapses them to 2.
        assertEquals(4, MusicQuery.queryMusics(sets, false).size());
        assertEquals(2, MusicQuery.queryMusics(sets, true).size());
    }
}
