/*
 * Covers how lyric files are tied to a song. Each test starts from queueSongs() with "Harbour
 * Song" playing, writes one lyric file under external storage and lists it in the files table. It
 * then drives ActivityLyricList, MusicPlayActivity or ActivityLrcBrowser. After idling for posted
 * work, the test reads the binding back from the database through EffectManager and checks the
 * file on disk. A screen that another screen starts is built by hand from the intent it recorded,
 * since Robolectric only records it.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.PlayerPreferences;
import app.lyric.LyricBinder;
import data.EffectManager;
import lyric.LyricFileUtils;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Lyric files of a song: choose one in the lyric list or the browser, rename and delete them. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingLyricFilesTest {

    private File lyric;
    private Music song;

    @Before
    public void setUp() throws Exception {
        NowPlayingFixture.queueSongs();
        PlayerPreferences.getInstance().setLrcGuide(false);
        song = PlayerManager.getInstance().getCurrentMusic();
        // The file name carries an extra word, so renaming it to the bare title later gives a
        // different path.
        lyric = new File(Environment.getExternalStorageDirectory(), "Lyrics/Harbour Song live.lrc");
        assertTrue(LyricFileUtils.write("[00:01.00]Salt in the air\n", lyric.getPath()));
        // Listing the path lets the lyric screens find the file through the files-table query of
        // NowPlayingFixture.Files.
        NowPlayingFixture.Files.LYRICS.add(lyric.getPath());
    }

    private static String boundPath(Music music) {
        // Reads the database copy of the song rather than the in-memory Music, so a binding kept
        // only in memory fails these checks.
        return EffectManager.getInstance().getMusic(music.getId()).getLyricPath();
    }

    private static RecyclerView.ViewHolder row(FragmentActivity activity, int listId) throws Exception {
        // Idles first so the list has loaded and laid out. Returns the holder at position 0, or
        // null if the list is empty.
        NowPlayingFixture.idle();
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(0);
    }

    private static DialogFragment dialog(FragmentActivity activity, Class<?> type) {
        // Returns the first attached fragment of the given type, or null if none is attached yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private ActivityLyricList openLyricList() throws Exception {
        // Binds the file to the song before the list opens. Rename and delete tests then start
        // from a bound file and can check that the binding moves or disappears.
        LyricBinder.bind(song, lyric.getPath());
        NowPlayingFixture.idle();
        Intent intent = new Intent().putExtra("music", song);
        return Robolectric.buildActivity(ActivityLyricList.class, intent).setup().get();
    }

    /** Long-presses the first row, picks rename in the operation menu and confirms the name. */
    private void rename(ActivityLyricList list, String name) throws Exception {
        row(list, R.id.g2_list).itemView.performLongClick();
        NowPlayingFixture.idle();
        dialog(list, app.dialog.LyricFileOperationDialog.class).getDialog().findViewById(R.id.lyric_rename).performClick();
        NowPlayingFixture.idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.getCurrentFocus()).setText(name);
        assertTrue(NowPlayingFixture.clickText(prompt.getWindow().getDecorView(), "OK"));
        NowPlayingFixture.idle();
    }

    @Test
    public void choosingALyricFileFromTheScreenBindsItAndTheLyricPageShowsIt() throws Exception {
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        NowPlayingFixture.idle();
        LyricView lyricView = play.findViewById(R.id.music_play_lrc);
        assertFalse(lyricView.hasLyric());
        play.findViewById(R.id.music_play_lrc_search).performClick();
        NowPlayingFixture.idle();
        // Confirming the search dialog is expected to start ActivityLyricList, which the test then
        // builds from the recorded intent.
        dialog(play, app.dialog.LrcSearchDialog.class).getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Intent intent = Shadows.shadowOf(play).getNextStartedActivity();
        ActivityLyricList list = Robolectric.buildActivity(ActivityLyricList.class, intent).setup().get();
        // Tapping a row chooses that file, binds it and closes the list. The lyric view of the
        // play screen, still open, then loads the lyric.
        row(list, R.id.g2_list).itemView.performClick();
        NowPlayingFixture.idle();
        assertTrue(list.isFinishing());
        assertTrue(NowPlayingFixture.waitFor(lyricView::hasLyric));
        assertEquals(lyric.getPath(), boundPath(song));
    }

    @Test
    public void renameKeepsTheBindingOnTheNewPath() throws Exception {
        ActivityLyricList list = openLyricList();
        rename(list, "Harbour Song");
        // The new name keeps the old .lrc extension and folder. Both the database and the current
        // Music must follow the new path.
        File renamed = new File(lyric.getParent(), "Harbour Song.lrc");
        assertTrue(renamed.exists());
        assertFalse(lyric.exists());
        assertEquals(renamed.getPath(), boundPath(song));
        assertEquals(renamed.getPath(), PlayerManager.getInstance().getCurrentMusic().getLyricPath());
    }

    @Test
    public void renameToAnExistingOrEmptyNameIsRefused() throws Exception {
        // Taken.lrc already exists in the same folder, so renaming to "Taken" collides.
        LyricFileUtils.write("x", new File(lyric.getParent(), "Taken.lrc").getPath());
        ActivityLyricList list = openLyricList();
        rename(list, "Taken");
        assertEquals(list.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        // After both refusals, the original file and its binding must be unchanged.
        rename(list, "");
        assertEquals(list.getString(R.string.equalizer_edit_input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(lyric.exists());
        assertEquals(lyric.getPath(), boundPath(song));
    }

    @Test
    public void deleteRemovesTheFileAndUnbindsIt() throws Exception {
        ActivityLyricList list = openLyricList();
        row(list, R.id.g2_list).itemView.performLongClick();
        NowPlayingFixture.idle();
        dialog(list, app.dialog.LyricFileOperationDialog.class).getDialog().findViewById(R.id.lyric_delete).performClick();
        NowPlayingFixture.idle();
        assertTrue(NowPlayingFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        NowPlayingFixture.idle();
        assertFalse(lyric.exists());
        assertNull(boundPath(song));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.g2_list)).getAdapter().getItemCount());
    }

    @Test
    public void deletingTheAutoMatchedLyricClearsTheLyricPage() throws Exception {
        // A file named after the song, in the app's lyric folder and listed first, is picked up by
        // the play screen without any binding, as the first assertion shows.
        File auto = new File(LyricFileUtils.getLyricDir(RuntimeEnvironment.getApplication()), "Harbour Song.lrc");
        LyricFileUtils.write("[00:01.00]Found by name\n", auto.getPath());
        NowPlayingFixture.Files.LYRICS.add(0, auto.getPath());
        LyricView shown = Robolectric.buildActivity(MusicPlayActivity.class).setup().get().findViewById(R.id.music_play_lrc);
        assertTrue(NowPlayingFixture.waitFor(shown::hasLyric));
        ActivityLyricList list = Robolectric.buildActivity(ActivityLyricList.class, new Intent().putExtra("music", song)).setup().get();
        row(list, R.id.g2_list).itemView.performLongClick();
        NowPlayingFixture.idle();
        dialog(list, app.dialog.LyricFileOperationDialog.class).getDialog().findViewById(R.id.lyric_delete).performClick();
        NowPlayingFixture.idle();
        assertTrue(NowPlayingFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        // Deletion finishes after posted work runs, so the test polls until the file is gone
        // before it builds a new play screen.
        assertTrue(NowPlayingFixture.waitFor(() -> !auto.exists()));
        LyricView reopened = Robolectric.buildActivity(MusicPlayActivity.class).setup().get().findViewById(R.id.music_play_lrc);
        NowPlayingFixture.idle();
        // A freshly built play screen must not show the deleted lyric, so no in-memory copy may
        // still serve it.
        assertFalse(reopened.hasLyric());
    }

    @Test
    public void browsingToALyricFileBindsIt() throws Exception {
        Intent intent = new Intent().putExtra("music", song);
        ActivityLrcBrowser browser = Robolectric.buildActivity(ActivityLrcBrowser.class, intent).setup().get();
        NowPlayingFixture.idle();
        // The browser lists the folder as "Lyrics/". Clicking it enters the folder; clicking the
        // file name then binds the file and closes the browser.
        assertTrue(NowPlayingFixture.clickText(browser.findViewById(R.id.recyclerview), "Lyrics/"));
        NowPlayingFixture.idle();
        assertTrue(NowPlayingFixture.clickText(browser.findViewById(R.id.recyclerview), lyric.getName()));
        NowPlayingFixture.idle();
        assertTrue(browser.isFinishing());
        assertEquals(lyric.getPath(), boundPath(song));
    }
}
