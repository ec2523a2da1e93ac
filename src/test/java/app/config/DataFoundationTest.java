/*
 * Covers set JSON round trips and display text, per-set sort preferences and their fallback to
 * shared keys, and resource lookups, using the app's own resources. Preferences are cleared before
 * each test, so stored values never leak between tests.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The foundation: set JSON and display text, per-set sort preferences, resources through R. */
@RunWith(RobolectricTestRunner.class)
public class DataFoundationTest {

    private PlayerPreferences prefs;

    @Before
    public void clearPreferences() {
        prefs = PlayerPreferences.getInstance();
        // commit writes synchronously, so the cleared state is in place before the test body reads
        // it.
        prefs.getPreferences().edit().clear().commit();
    }

    @Test
    public void musicSetJsonRoundTrip() {
        MusicSet set = new MusicSet(-5, "Sunrise", 2);
        set.setAlbumCount(1);
        set.setAlbumId(10);
        set.setAlbumNetPath("/sdcard/covers/sunrise.jpg");
        MusicSet back = MusicSetUtil.parseMusicSet(MusicSetUtil.toJson(set));
        // Equality alone is not enough; the fields checked below must also survive the JSON round
        // trip.
        assertEquals(set, back);
        assertEquals(2, back.getMusicCount());
        assertEquals(1, back.getAlbumCount());
        assertEquals(10, back.getAlbumId());
        assertEquals("/sdcard/covers/sunrise.jpg", back.getAlbumNetPath());
        assertNull(back.getDescription());

        // An empty object gives id 0 and an empty name rather than null, while text that is not
        // JSON gives null.
        MusicSet bare = MusicSetUtil.parseMusicSet("{}");
        assertEquals(0, bare.getId());
        assertEquals("", bare.getName());
        assertNull(MusicSetUtil.parseMusicSet("not json"));
    }

    @Test
    public void setNamesAndSubtitles() {
        // For a set with id -6 only the last path segment is shown; for id -5 the name is kept
        // whole.
        assertEquals("Sunrise", MusicSetUtil.getSetName(new MusicSet(-6, "/sdcard/Music/Sunrise", 2)));
        assertEquals("/sdcard/Music/Sunrise", MusicSetUtil.getSetName(new MusicSet(-5, "/sdcard/Music/Sunrise", 2)));
        MusicSet artist = new MusicSet(-4, "Anna Vale", 3);
        artist.setAlbumCount(1);
        // The subtitle puts the album count before the song count, and a count of one uses the
        // singular.
        assertEquals("1 album | 3 songs", MusicSetUtil.getSetSubtitle(artist));
        assertEquals("1 song", MusicSetUtil.getSetSubtitle(new MusicSet(-5, "Sunrise", 1)));
    }

    @Test
    public void perSetSortKeysWithLegacyFallback() {
        // Default sort styles with nothing stored: -3 sorts by date, -5 by track and -1 by title,
        // not reversed.
        assertEquals("date", prefs.getSortStyle(-3));
        assertEquals("track", prefs.getSortStyle(-5));
        assertEquals("title", prefs.getSortStyle(-1));
        assertFalse(prefs.isSortReverse(-1));

        // values an older version kept for every list, and for recently added alone
        prefs.putString("pref_sort_style", "artist");
        prefs.putBoolean("pref_sort_reverse", true);
        prefs.putString("pref_sort_recent_add_style", "title");
        // The shared sort style applies to set -5, while set -3 takes its own separate style and
        // also the shared reverse flag.
        assertEquals("artist", prefs.getSortStyle(-5));
        assertEquals("title", prefs.getSortStyle(-3));
        assertTrue(prefs.isSortReverse(-3));

        prefs.setSortStyle(-5, "year");
        prefs.setSortReverseFor(-5, false);
        // The per-set key is the shared key with the set id appended, here giving the -5 suffix.
        assertEquals("year", prefs.getString("pref_sort_style-5", null));
        assertEquals("year", prefs.getSortStyle(-5));
        assertFalse(prefs.isSortReverse(-5));
        // Set 5 has no key of its own, so it still falls back to the shared style.
        assertEquals("artist", prefs.getSortStyle(5));
        // Clearing the set's own keys brings back the shared style and reverse flag for it.
        prefs.clearSortPreference(-5);
        assertEquals("artist", prefs.getSortStyle(-5));
        assertTrue(prefs.isSortReverse(-5));
    }

    @Test
    public void resourcesLoadThroughR() {
        Application app = RuntimeEnvironment.getApplication();
        // Checks the string, the name of the songs set and the plural for quantity 2, all through
        // the app's R class.
        assertEquals("Music Player", app.getString(R.string.app_name));
        assertEquals("Songs", MusicSetUtil.createSongsSet(app).getName());
        assertEquals("songs", app.getResources().getQuantityString(R.plurals.plurals_song, 2));
    }
}
