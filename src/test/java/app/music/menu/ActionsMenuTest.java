/*
 * Tests the song and set menus on top of ActionsFixture. Its click picks a menu item by string id,
 * and waitFor polls until the asynchronous database or queue change is visible. The fixture
 * library holds four songs: "Morning Light", "Harbour Song", "Evening Tide" and "Night Road".
 * Every test starts from the "Mix" playlist built in mix.
 */
package app.music.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.prisario.music.activity.ActionsFixture;
import com.prisario.music.activity.ActionsMediaStore;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.CommonDialog;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import util.PreferenceUtil;

/** Song and set actions: MusicMenu, MusicPopup, MusicSetPopup, MusicSetMenu, MusicSetSortPopup, MusicSetMoreMenu. */
public class ActionsMenuTest extends ActionsFixture {
    /**
     * Holds all four library songs after mix runs, in the order addMusicsToSets stores them.
     */
    private MusicSet playlist;

    @Before
    public void mix() {
        playlist = db().createPlaylist("Mix");
        db().addMusicsToSets(songs(), Arrays.asList(playlist));
        // Loads the set's song count before any menu reads the set.
        db().loadMusicCount(playlist);
    }

    private static MusicSet album(String name) {
        return db().getMusicSet(-5, name);
    }

    @Test
    public void songPlayNextAndEnqueueFillTheQueue() throws Exception {
        // The first click puts "Night Road" in the empty queue, and play next then inserts
        // "Harbour Song" right after the current entry, at index 1.
        click(new MusicMenu(main, song("Night Road"), MusicSet.getAll()), R.string.add_to_queue);
        click(new MusicMenu(main, song("Harbour Song"), MusicSet.getAll()), R.string.play_next);
        waitFor(() -> queue().size() == 2);
        assertEquals("Harbour Song", queue().get(1).getTitle());
    }

    @Test
    public void songFavouriteTogglesTheFavouritesSet() throws Exception {
        click(new MusicMenu(main, song("Morning Light"), MusicSet.getAll()), R.string.add_to_favourite);
        // Set id 1 is the one the favourite action fills and the unfavourite action empties.
        waitFor(() -> db().getMusics(1).size() == 1);
        click(new MusicMenu(main, song("Morning Light"), MusicSet.getAll()), R.string.music_unfavorite);
        waitFor(() -> db().getMusics(1).isEmpty());
    }

    @Test
    public void songDeleteWithTheFileTickedDeletesItForGood() throws Exception {
        click(new MusicMenu(main, song("Evening Tide"), MusicSet.getAll()), R.string.delete);
        // The extra row in the delete dialog is ticked before confirming. This is what makes the
        // delete remove the media store row, from four rows to three, and leave nothing in the -15
        // deleted set.
        shown(main, CommonDialog.class).getView().findViewById(R.id.dialog_commen_extra_layout).performClick();
        confirm(main);
        waitFor(() -> song("Evening Tide") == null && ActionsMediaStore.ROWS.size() == 3);
        assertTrue(db().getDeletedMusics(new MusicSet(-15)).isEmpty());
    }

    @Test
    public void playPlaysTheAlbumFromItsFirstSong() throws Exception {
        click(new MusicSetPopup(main, album("Coastline")), R.string.operation_play);
        // "Coastline" holds two songs, and playing it starts at index 0 rather than at a later
        // song.
        waitFor(() -> queue().size() == 2);
        assertEquals(0, PlayerManager.getInstance().getCurrentIndex());
    }

    @Test
    public void playNextAndEnqueueOfASet() throws Exception {
        // The queue goes from one entry to three after enqueueing Coastline. Play next of
        // "Sunrise" then inserts its single song after the current entry, so "Night Road" lands at
        // index 1.
        PlayerManager.getInstance().addToQueue(song("Morning Light"));
        click(new MusicSetPopup(main, album("Coastline")), R.string.add_to_queue);
        waitFor(() -> queue().size() == 3);
        click(new MusicSetMenu(main, album("Sunrise")), R.string.play_next);
        waitFor(() -> queue().size() == 4);
        assertEquals("Night Road", queue().get(1).getTitle());
    }

    @Test
    public void anEmptySetIsNotQueued() throws Exception {
        // An empty set only shows a toast; the queue is left untouched.
        click(new MusicSetPopup(main, db().createPlaylist("Empty")), R.string.add_to_queue);
        toastIs(R.string.list_is_empty);
        assertTrue(queue().isEmpty());
    }

    @Test
    public void addToListOpensThePickerWithTheSetsSongs() throws Exception {
        click(new MusicSetPopup(main, album("Coastline")), R.string.add_to_list);
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ActivityPlaylistSelect.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The picker receives its selection through the "key_select_music" preference, here
        // Coastline's two songs.
        assertEquals(2, ((List<?>) PreferenceUtil.get("key_select_music", false)).size());
    }

    @Test
    public void hideFolderTakesItsSongsOutOfTheLibrary() throws Exception {
        // Hiding the first -6 set drops the library from four songs to two and records one hidden
        // folder.
        click(new MusicSetPopup(main, db().getMusicSets(-6).get(0)), R.string.dlg_hide_folder);
        waitFor(() -> songs().size() == 2);
        assertEquals(1, db().getHiddenFolders().size());
    }

    @Test
    public void clearEmptiesThePlaylist() throws Exception {
        click(new MusicSetMenu(main, playlist), R.string.clear);
        waitFor(() -> db().getMusics(playlist).isEmpty());
        // Clear removes the songs but keeps the playlist itself.
        assertTrue(db().isMusicSetExists(playlist));
    }

    @Test
    public void sortByTitleThenReverse() throws Exception {
        // By title the order is Evening, Harbour, Morning, Night, so "Evening Tide" comes first;
        // reversing puts "Night Road" first.
        click(new MusicSetSortPopup(main, playlist), R.string.sort_title);
        waitFor(() -> db().getMusics(playlist).get(0).getTitle().equals("Evening Tide"));
        click(new MusicSetSortPopup(main, playlist), R.string.sort_reverse);
        waitFor(() -> db().getMusics(playlist).get(0).getTitle().equals("Night Road"));
    }

    @Test
    public void removeFromListTakesTheSongsOutOfThePlaylist() throws Exception {
        // The first two songs are copied out of subList, which is only a view, so the menu gets
        // its own list; removing them after the confirm leaves two of the four.
        click(new MusicSetMoreMenu(main, playlist, new ArrayList<>(db().getMusics(playlist).subList(0, 2))),
                R.string.remove_from_list);
        confirm(main);
        waitFor(() -> db().getMusics(playlist).size() == 2);
    }

    @Test
    public void removeFromQueue() throws Exception {
        // The queue holds all four songs; removing one through the row popup must leave three,
        // without "Night Road".
        PlayerManager.getInstance().addToQueue(songs());
        click(new MusicPopup(main, song("Night Road")), R.string.remove_from_queue);
        waitFor(() -> queue().size() == 3);
        assertTrue(!queue().contains(song("Night Road")));
    }

    @Test
    public void shortcutOpensThePlaylistAndADeletedOneIsRefused() throws Exception {
        // A pinned shortcut's intent is relaunched twice. While the playlist exists the launcher
        // stays open; after deleteMusicSet the launcher finishes and shows the not-exist toast.
        click(new MusicSetPopup(main, playlist), R.string.add_to_home_screen);
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent intent = pinned.get(0).getIntent();
        ActivityShortcutLauncher opened = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        settle();
        assertFalse(opened.isFinishing());
        db().deleteMusicSet(playlist);
        ActivityShortcutLauncher gone = Robolectric.buildActivity(ActivityShortcutLauncher.class, intent).setup().get();
        waitFor(gone::isFinishing);
        toastIs(R.string.playlist_not_exit);
    }
}
