/*
 * Checks how the media store is read into the database. A MainActivity launch, with the start-up
 * flags reset, picks up a fourth song. A rescan keeps playlist links and lyric paths for ids that
 * remain and drops the removed ones. The duration filters and an empty store each leave the
 * library empty. Every test starts from DataFixture.freshLibrary, so three songs are already
 * synced before the store is replaced.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.MusicSetUtil;
import app.config.PlayerPreferences;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import startup.StartupManager;
import util.AppContext;

/** The media store read into the database: songs, groups and counts, rescans, filters. */
@RunWith(RobolectricTestRunner.class)
public class DataLibrarySyncTest {

    /**
     * Renders each set as name:count using MusicSetUtil's display name, so one string assertion
     * checks order, names and song counts together.
     */
    private static List<String> names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) {
            names.add(MusicSetUtil.getSetName(set) + ":" + set.getMusicCount());
        }
        return names;
    }

    @Test
    public void launcherSyncsTheMediaStoreIntoSongsAndGroups() throws Exception {
        final EffectManager manager = DataFixture.freshLibrary();
        FakeMediaStore.install(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20),
                FakeMediaStore.song(3, "Dawn", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(4, "Evening", "Anna Vale", "Dusk", 30));
        // the one-time start work runs again, as in a new process
        AppContext.getInstance().setInitialized(false);
        // StartupManager keeps a private started flag, so it is cleared by reflection along with
        // AppContext's flag. Without this, building MainActivity would skip the start-up scan.
        Field started = StartupManager.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(StartupManager.getInstance(), false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sync is not finished when setup returns, so the test waits for the fourth song
        // instead of asserting at once.
        DataFixture.waitFor(() -> manager.getMusics(-1).size() == 4);

        List<Music> songs = manager.getMusics(-1);
        // Dawn, id 3, heads the list, so getMusics(-1) is not in id order; with these four titles
        // the order matches alphabetical order.
        assertEquals("Dawn", songs.get(0).getTitle());
        assertEquals(4, songs.size());
        assertEquals("[Coastline:1, Dusk:1, Sunrise:2]", names(manager.getMusicSets(-5)).toString());
        // Anna Vale counts three songs spread over Sunrise and Dusk, which is why the next line
        // expects an album count of 2.
        assertEquals("[Anna Vale:3, The Tides:1]", names(manager.getMusicSets(-4)).toString());
        assertEquals(2, manager.getMusicSets(-4).get(0).getAlbumCount());
        assertEquals("[Coastline:1, Dusk:1, Sunrise:2]", names(manager.getMusicSets(-6)).toString());
        assertEquals(2, manager.getMusicSet(-5, "Sunrise").getMusicCount());
        assertEquals(2, manager.getMusicSetsByName("Anna Vale").size());
        assertEquals(4, manager.countMusic(-3));
    }

    @Test
    public void rescanUpdatesChangedSongsAndDropsRemovedOnes() throws Exception {
        EffectManager manager = DataFixture.freshLibrary();
        MusicSet playlist = manager.createPlaylist("Road");
        manager.addMusicsToSets(manager.getMusics(-1), Collections.singletonList(playlist));
        manager.updateLyricPath(1, "/sdcard/lyrics/morning.lrc");
        FakeMediaStore.install(FakeMediaStore.song(1, "Morning Light (Live)", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(3, "Dawn", "Anna Vale", "Sunrise", 10),
                FakeMediaStore.song(5, "Tide Pool", "The Tides", "Coastline", 20));
        Application app = RuntimeEnvironment.getApplication();
        // The rescan returns 3, the number of songs now in the store: song 1 changed, song 2 is
        // gone and song 5 is new.
        assertEquals(3, StartupManager.getInstance().scanLibrary(app));

        Music changed = manager.getMusic(1);
        assertEquals("Morning Light (Live)", changed.getTitle());
        // The lyric path was set before the rescan and is still there, so the rescan updated the
        // row for id 1 rather than replacing it.
        assertEquals("/sdcard/lyrics/morning.lrc", changed.getLyricPath());
        assertEquals(null, manager.getMusic(2));
        // The playlist held songs 1, 2 and 3. Dropping song 2 leaves 2, and the new song 5 is not
        // added to it.
        assertEquals(2, manager.countMusic(playlist.getId()));
        assertEquals("[Coastline:1, Sunrise:2]", names(manager.getMusicSets(-5)).toString());
    }

    @Test
    public void scanFiltersAndAnEmptyMediaStore() throws Exception {
        EffectManager manager = DataFixture.freshLibrary();
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        // With the short-song switch on and a 200000 ms threshold, all three songs are hidden;
        // turning the switch off shows them again without a resync. So the filter applies when
        // songs are read, and only while the switch is on.
        prefs.setIgnore60SecondsMusic(true);
        prefs.putInt("pref_exclude_music_duration", 200 * 1000);
        assertTrue(manager.getMusics(-1).isEmpty());
        prefs.setIgnore60SecondsMusic(false);
        assertEquals(3, manager.getMusics(-1).size());

        FakeMediaStore.install();
        // With an empty store the sync reports 0 and clears the songs and artist groups. A lookup
        // of the Sunrise album still returns a set, with count 0, not null.
        assertEquals(0, manager.syncLibrary(RuntimeEnvironment.getApplication()));
        assertTrue(manager.getMusics(-1).isEmpty());
        assertTrue(manager.getMusicSets(-4).isEmpty());
        assertEquals(0, manager.getMusicSet(-5, "Sunrise").getMusicCount());
    }
}
