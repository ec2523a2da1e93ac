package app.music.menu;

import static com.prisario.music.activity.ActionsFixture.click;
import static com.prisario.music.activity.ActionsFixture.song;
import static com.prisario.music.activity.ActionsFixture.songs;
import static com.prisario.music.activity.ActionsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutManager;

import androidx.fragment.app.Fragment;

import com.prisario.music.activity.ActionsFixture;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.dialog.CommonDialog;
import data.EffectManager;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import util.PreferenceUtil;

/** Set actions: MusicSetPopup, MusicSetMenu, MusicSetSortPopup, MusicSetMoreMenu, MusicPopup, queue clear. */
@RunWith(RobolectricTestRunner.class)
public class ActionsSetMenuTest {
    private BaseActivity activity;
    private MusicSet playlist;

    @Before
    public void setUp() throws Exception {
        ActionsFixture.library();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionsFixture.settle();
        playlist = EffectManager.getInstance().createPlaylist("Mix");
        EffectManager.getInstance().addMusicsToSets(songs(), Arrays.asList(playlist));
        EffectManager.getInstance().loadMusicCount(playlist);
    }

    private MusicSet album(String name) {
        return EffectManager.getInstance().getMusicSet(-5, name);
    }

    private List<Music> queue() {
        return PlayerManager.getInstance().getQueue(false);
    }

    private void confirm() throws Exception {
        waitFor(() -> dialog() != null && dialog().getView() != null);
        dialog().getView().findViewById(R.id.dialog_button_ok).performClick();
    }

    private CommonDialog dialog() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialog) {
                return (CommonDialog) f;
            }
        }
        return null;
    }

    @Test
    public void playPlaysTheAlbumFromItsFirstSong() throws Exception {
        click(new MusicSetPopup(activity, album("Coastline")), R.string.operation_play);
        waitFor(() -> queue().size() == 2);
        assertEquals(0, PlayerManager.getInstance().getCurrentIndex());
    }

    @Test
    public void playNextAndEnqueueOfASet() throws Exception {
        PlayerManager.getInstance().addToQueue(song("Morning Light"));
        click(new MusicSetPopup(activity, album("Coastline")), R.string.add_to_queue);
        waitFor(() -> queue().size() == 3);
        click(new MusicSetMenu(activity, album("Sunrise")), R.string.play_next);
        waitFor(() -> queue().get(1).getTitle().equals("Night Road") || queue().get(1).getTitle().equals("Morning Light"));
        assertEquals(4, queue().size());
    }

    @Test
    public void anEmptySetIsNotQueued() throws Exception {
        MusicSet empty = EffectManager.getInstance().createPlaylist("Empty");
        click(new MusicSetPopup(activity, empty), R.string.add_to_queue);
        waitFor(() -> activity.getString(R.string.list_is_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(queue().isEmpty());
    }

    @Test
    public void shuffleAllPlaysEverySong() throws Exception {
        click(new MusicSetMenu(activity, album("Sunrise")), R.string.shuffle_all);
        waitFor(() -> queue().size() == 2);
    }

    @Test
    public void addToListOpensThePickerWithTheSetsSongs() throws Exception {
        click(new MusicSetPopup(activity, album("Coastline")), R.string.add_to_list);
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ActivityPlaylistSelect.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, ((List<?>) PreferenceUtil.get("key_select_music", false)).size());
    }

    @Test
    public void shareSendsEverySongOfTheSet() throws Exception {
        click(new MusicSetPopup(activity, playlist), R.string.share_music);
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(4, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void hideFolderTakesItsSongsOutOfTheLibrary() throws Exception {
        MusicSet folder = EffectManager.getInstance().getMusicSets(-6).get(0);
        click(new MusicSetPopup(activity, folder), R.string.dlg_hide_folder);
        waitFor(() -> songs().size() == 2);
        assertEquals(1, EffectManager.getInstance().getHiddenFolders().size());
    }

    @Test
    public void deletePlaylistAfterConfirming() throws Exception {
        click(new MusicSetPopup(activity, playlist), R.string.list_delete);
        confirm();
        waitFor(() -> !EffectManager.getInstance().isMusicSetExists(playlist));
    }

    @Test
    public void clearEmptiesThePlaylist() throws Exception {
        click(new MusicSetMenu(activity, playlist), R.string.clear);
        waitFor(() -> EffectManager.getInstance().getMusics(playlist).isEmpty());
        assertTrue(EffectManager.getInstance().isMusicSetExists(playlist));
    }

    @Test
    public void sortByTitleThenReverse() throws Exception {
        click(new MusicSetSortPopup(activity, playlist), R.string.sort_title);
        waitFor(() -> EffectManager.getInstance().getMusics(playlist).get(0).getTitle().equals("Evening Tide"));
        click(new MusicSetSortPopup(activity, playlist), R.string.sort_reverse);
        waitFor(() -> EffectManager.getInstance().getMusics(playlist).get(0).getTitle().equals("Night Road"));
    }

    @Test
    public void removeFromListTakesTheSongsOutOfThePlaylist() throws Exception {
        List<Music> two = EffectManager.getInstance().getMusics(playlist).subList(0, 2);
        click(new MusicSetMoreMenu(activity, playlist, new java.util.ArrayList<>(two)), R.string.remove_from_list);
        confirm();
        waitFor(() -> EffectManager.getInstance().getMusics(playlist).size() == 2);
    }

    @Test
    public void removeFromQueueAndClearQueue() throws Exception {
        PlayerManager.getInstance().addToQueue(songs());
        click(new MusicPopup(activity, song("Night Road")), R.string.remove_from_queue);
        waitFor(() -> queue().size() == 3);
        CommonDialog.createWithData(4, new app.presenter.DialogArgsBuilder())
                .show(activity.getSupportFragmentManager(), null);
        confirm();
        waitFor(() -> queue().isEmpty());
    }

    @Test
    public void shortcutOpensThePlaylistAndADeletedOneIsRefused() throws Exception {
        click(new MusicSetPopup(activity, playlist), R.string.add_to_home_screen);
        List<android.content.pm.ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent intent = pinned.get(0).getIntent();
        ActivityShortcutLauncher opened = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        ActionsFixture.settle();
        assertFalse(opened.isFinishing());
        EffectManager.getInstance().deleteMusicSet(playlist);
        ActivityShortcutLauncher gone = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        waitFor(gone::isFinishing);
        assertEquals(activity.getString(R.string.playlist_not_exit), ShadowToast.getTextOfLatestToast());
    }
}
