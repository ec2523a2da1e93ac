/*
 * Drives the now-playing activity under Robolectric and checks what its dialogs change: lyric
 * offset, lyric files and their binding to the song, lyric settings, song details, custom artwork
 * and volume tracking. Each test queues songs through the fixture, opens the activity and clicks
 * real buttons, idling the main looper after each step. Results are read back from stored
 * preferences, the song record or the file system, not only from the screen.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.NowPlayingFixture;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;

import app.config.PlayerPreferences;
import app.lyric.LyricBinder;
import artwork.ArtworkUtils;
import data.EffectManager;
import lyric.LyricFileUtils;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The dialogs the now-playing screen opens: lyric search, editor, settings, offset, song menu. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingDialogsTest {

    private MusicPlayActivity play;
    private Music song;
    private File lyricDir;

    @Before
    public void setUp() throws Exception {
        NowPlayingFixture.queueSongs();
        // The lyric guide preference is turned off before any activity starts.
        PlayerPreferences.getInstance().setLrcGuide(false);
        song = PlayerManager.getInstance().getCurrentMusic();
        // The song and lyric directory are taken before open, so a test can write lyric or artwork
        // files that the activity then loads.
        lyricDir = LyricFileUtils.getLyricDir(RuntimeEnvironment.getApplication());
    }

    private void open() throws Exception {
        // setup runs the activity through its full start-up before the fixture idles pending work.
        play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        NowPlayingFixture.idle();
    }

    /**
     * Clicks a button on the activity and returns the root view of the dialog of the given type
     * that it opened.
     */
    private View click(int buttonId, Class<? extends DialogFragment> type) throws Exception {
        play.findViewById(buttonId).performClick();
        NowPlayingFixture.idle();
        return shown(type);
    }

    /**
     * Searches the activity's fragments for a dialog of this type and returns its window's root
     * view; the test fails with the class name if none is found.
     */
    private View shown(Class<? extends DialogFragment> type) {
        for (Fragment f : play.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * The song record as stored, so the checks see what was saved rather than the copy held in the
     * test.
     */
    private Music stored() {
        return EffectManager.getInstance().getMusic(song.getId());
    }

    /**
     * Searches a view tree depth-first for a TextView whose whole text equals the given string.
     */
    private static boolean hasText(View root, String text) {
        if (root instanceof TextView) {
            return text.contentEquals(((TextView) root).getText());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (hasText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void plainTextLyricIsShownAndItsOffsetIsSavedAndReadBack() throws Exception {
        // A plain-text file named after the current song is enough for the lyric view to show a
        // lyric.
        LyricFileUtils.write("Salt in the air\nRopes and tide\n", new File(lyricDir, "Harbour Song.txt").getPath());
        open();
        LyricView lyricView = play.findViewById(R.id.music_play_lrc);
        assertTrue(NowPlayingFixture.waitFor(lyricView::hasLyric));
        View settings = click(R.id.music_play_lyric_setting, LyricSettingDialog.class);
        settings.findViewById(R.id.lyric_adjust_settings).performClick();
        NowPlayingFixture.idle();
        View adjust = shown(LyricAdjustDialog.class);
        View forward = adjust.findViewById(R.id.lrc_time_forward);
        long t = SystemClock.uptimeMillis();
        // Down and up carry the same time, so the button is released before any repeat delay and
        // takes a single step.
        forward.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Two seconds of main-looper time let delayed work run before the stored offset is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One forward step stores 100 as the song's lyric offset.
        assertEquals(100, stored().getLyricOffset());
        adjust.findViewById(R.id.lyric_adjust_close).performClick();
        NowPlayingFixture.idle();
        View again = click(R.id.music_play_lyric_setting, LyricSettingDialog.class);
        // The reopened settings dialog shows the stored offset of 100 as +0.1s.
        assertEquals("+0.1s", ((TextView) again.findViewById(R.id.lyric_adjust_text)).getText().toString());
    }

    @Test
    public void addingALyricInTheEditorWritesAndBindsIt() throws Exception {
        open();
        View search = click(R.id.music_play_lrc_search, LrcSearchDialog.class);
        search.findViewById(R.id.dialog_button_search_edit).performClick();
        NowPlayingFixture.idle();
        View editor = shown(LrcEditDialog.class);
        ((EditText) editor.findViewById(R.id.lrc_edit_input)).setText("[00:01.00]Written by hand\n");
        editor.findViewById(R.id.dialog_button_ok).performClick();
        LyricView lyricView = play.findViewById(R.id.music_play_lrc);
        // The wait covers the write after OK, which this test does not idle for.
        assertTrue(NowPlayingFixture.waitFor(lyricView::hasLyric));
        // Saving writes a .lrc file named after the song in the lyric directory and stores its
        // path on the song.
        assertEquals(new File(lyricDir, "Harbour Song.lrc").getPath(), stored().getLyricPath());
    }

    @Test
    public void resetUnbindsTheLyric() throws Exception {
        File file = new File(lyricDir, "other.lrc");
        LyricFileUtils.write("[00:01.00]Elsewhere\n", file.getPath());
        // The lyric is bound before open, so the activity shows it from the start.
        LyricBinder.bind(song, file.getPath());
        open();
        LyricView lyricView = play.findViewById(R.id.music_play_lrc);
        assertTrue(NowPlayingFixture.waitFor(lyricView::hasLyric));
        click(R.id.music_play_lrc_search, LrcSearchDialog.class).findViewById(R.id.lrc_search_reset).performClick();
        // Reset clears both the shown lyric and the stored path.
        assertTrue(NowPlayingFixture.waitFor(() -> !lyricView.hasLyric()));
        assertNull(stored().getLyricPath());
    }

    @Test
    public void lyricSettingsSaveAlignmentAndAutoScroll() throws Exception {
        open();
        View settings = click(R.id.music_play_lyric_setting, LyricSettingDialog.class);
        ViewGroup alignRow = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.lyric_align_layout)).getChildAt(0);
        // The third option in the first alignment row stores 2 under lyric_align.
        alignRow.getChildAt(2).performClick();
        settings.findViewById(R.id.lyric_auto_scroll_select).performClick();
        NowPlayingFixture.idle();
        // The defaults differ from the expected values, so the checks pass only if the values were
        // written.
        assertEquals(2, PlayerPreferences.getInstance().getInt("lyric_align", 1));
        assertTrue(PlayerPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
    }

    @Test
    public void songMenuShowsDetailsAndRemovesTheCustomArtwork() throws Exception {
        File art = ArtworkUtils.getArtworkFile(RuntimeEnvironment.getApplication(), ArtworkUtils.keyOf(song));
        // Any file at the artwork path counts as custom artwork; its content here is only a few
        // text bytes.
        LyricFileUtils.write("jpeg", art.getPath());
        open();
        View menu = click(R.id.music_play_more, MusicMenuDialog.class);
        assertTrue(NowPlayingFixture.clickText(menu, play.getString(R.string.details)));
        NowPlayingFixture.idle();
        // The details dialog must show the song's file path.
        assertTrue(hasText(shown(DetailsDialog.class), song.getPath()));
        menu = click(R.id.music_play_more, MusicMenuDialog.class);
        assertTrue(NowPlayingFixture.clickText(menu, play.getString(R.string.dlg_manage_artwork)));
        NowPlayingFixture.idle();
        assertTrue(NowPlayingFixture.clickText(shown(ArtworkDialog.class), play.getString(R.string.artwork_remove_custom)));
        NowPlayingFixture.idle();
        // Removing the custom artwork deletes its file.
        assertFalse(art.exists());

        // the dismissed menu no longer follows the volume
        SeekBar volume = menu.findViewById(R.id.dialog_seek_bar);
        int shownVolume = volume.getProgress();
        // The new volume always differs from the one shown: 3 when the shown value is 0, otherwise
        // 0.
        play.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, shownVolume == 0 ? 3 : 0, 0);
        play.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        NowPlayingFixture.idle();
        // After the volume-change broadcast the dismissed menu's progress still shows the old
        // value.
        assertEquals(shownVolume, volume.getProgress());
    }
}
