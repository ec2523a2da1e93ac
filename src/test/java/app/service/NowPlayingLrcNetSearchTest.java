/*
 * Tests of the online lyric search reached from the now-playing screen. setUp writes two .lrc
 * files into a temporary folder and starts LyricServer on a free local port over that folder. It
 * points the app's server URL preference at the server, then opens MusicPlayActivity and its lyric
 * search dialog. The search test follows the dialog into ActivityLrcNetSearch, picks a result and
 * saves it. It checks that the saved path is bound to the current song both in the store and in
 * the in-memory Music.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.NowPlayingFixture;
import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import app.config.PlayerPreferences;
import data.EffectManager;
import lrcserver.LyricServer;
import lyric.LyricFileUtils;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Online lyric search from the now-playing screen against the stand-in lyric server. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingLrcNetSearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MusicPlayActivity play;
    private DialogFragment searchDialog;

    @Before
    public void setUp() throws Exception {
        File lyrics = folder.newFolder("lrc");
        LyricFileUtils.write("[ti:Harbour Song]\n[ar:The Tides]\n[00:02.00]Ropes and tide\n", new File(lyrics, "a.lrc").getPath());
        LyricFileUtils.write("[ti:Morning Light]\n[ar:Anna Vale]\n[00:02.00]Sun up\n", new File(lyrics, "b.lrc").getPath());
        int port;
        // Port 0 lets the system pick a free port; the socket is closed when the block ends, so
        // LyricServer can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        LyricServer.main(new String[]{String.valueOf(port), lyrics.getPath()});
        NowPlayingFixture.queueSongs();
        // Both preferences are set before the activity is built, so the screen reads them when it
        // is created.
        PlayerPreferences.getInstance().setLrcGuide(false);
        PlayerPreferences.getInstance().putString(ActivityLrcNetSearch.KEY_SERVER_URL, "http://localhost:" + port);
        play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        NowPlayingFixture.idle();
        play.findViewById(R.id.music_play_lrc_search).performClick();
        NowPlayingFixture.idle();
        searchDialog = dialog(play, app.dialog.LrcSearchDialog.class);
    }

    /**
     * Returns the first fragment of the given type among the activity's fragments, or null when
     * none is attached.
     */
    private static DialogFragment dialog(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void searchListsTheMatchingLyricAndSavingBindsIt() throws Exception {
        searchDialog.getDialog().findViewById(R.id.dialog_button_search_online).performClick();
        Intent intent = Shadows.shadowOf(play).getNextStartedActivity();
        // The activity is built from the intent the dialog started, so it gets whatever query and
        // song that intent carries.
        ActivityLrcNetSearch search = Robolectric.buildActivity(ActivityLrcNetSearch.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.g2_list);
        NowPlayingFixture.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Only one of the two served files matches the query, and it is the one listed as "Harbour
        // Song".
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(NowPlayingFixture.clickText(list, "Harbour Song"));
        NowPlayingFixture.idle();
        dialog(search, app.dialog.LrcNetSaveDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Music song = PlayerManager.getInstance().getCurrentMusic();
        // The saved path reaches the stored song asynchronously; it must then point at a real file
        // and equal the path on the playing Music object, and the search screen must close.
        assertTrue(NowPlayingFixture.waitFor(() -> EffectManager.getInstance().getMusic(song.getId()).getLyricPath() != null));
        String path = EffectManager.getInstance().getMusic(song.getId()).getLyricPath();
        assertTrue(new File(path).exists());
        assertEquals(path, song.getLyricPath());
        assertTrue(search.isFinishing());
    }

    @Test
    public void anEmptyQueryIsRefused() throws Exception {
        ((EditText) searchDialog.getDialog().findViewById(R.id.edittext)).setText("");
        searchDialog.getDialog().findViewById(R.id.dialog_button_search_online).performClick();
        assertNull(Shadows.shadowOf(play).getNextStartedActivity());
        assertEquals(play.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
    }
}
