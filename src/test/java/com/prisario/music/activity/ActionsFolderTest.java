/*
 * Tests folder hiding, the folder tree, the recycle bin and the duplicate finder over the fixture
 * library. Two private helpers set up a state by changing the database directly, either hiding a
 * song's folder or marking a song deleted. The screens reached through their start methods are
 * then opened with open() and driven by clicks. Results are checked by waiting on the song count,
 * on list counts or on the provider's rows.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import app.dialog.DirectoryRestoreDialog;
import app.music.menu.MusicSetPopup;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Hidden folders, the folder tree, the recycle bin and the duplicate finder. */
public class ActionsFolderTest extends ActionsFixture {

    private static String title(Activity screen, int position) throws Exception {
        // Returns the title text of a row in g2_list, after waiting for that row to be bound.
        return ((TextView) row(screen, R.id.g2_list, position).itemView.findViewById(R.id.g2_row_title)).getText().toString();
    }

    private static void hide(String title) {
        // The folder is described only by its path, the parent directory of the song's file, and
        // that is what setFolderHidden is given.
        MusicSet folder = new MusicSet(-6);
        folder.setPath(new File(song(title).getPath()).getParent());
        db().setFolderHidden(folder, true);
    }

    private static void delete(String title) {
        Music music = song(title);
        // State 0 and the current time are written straight to the database, so the song leaves
        // songs() and shows in the bin without any UI.
        music.setDeleteState(0);
        music.setDeleteTime(System.currentTimeMillis());
        db().updateMusics(Arrays.asList(music));
    }

    @Test
    public void aDeletedAlbumsSongsGoToTheBin() throws Exception {
        // Deleting the Coastline set and confirming removes its two songs, taking the library from
        // 4 to 2. Both songs then show in the bin.
        click(new MusicSetPopup(main, db().getMusicSet(-5, "Coastline")), R.string.delete);
        confirm(main);
        waitFor(() -> songs().size() == 2);
        ActivityDeletedMusic.start(main);
        ActivityDeletedMusic bin = open(main, ActivityDeletedMusic.class);
        waitFor(() -> count(bin, R.id.recyclerview) == 2);
    }

    @Test
    public void aHiddenFolderLeavesTheFoldersTabAtOnce() throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        LibraryFixture.waitText(main, "Coastline");
        click(new MusicSetPopup(main, db().getMusicSet(-6, "/sdcard/Music/Coastline")), R.string.dlg_hide_folder);
        waitFor(() -> LibraryFixture.findText(main.getWindow().getDecorView(), "Coastline") == null);
        assertEquals("Sunrise", LibraryFixture.waitText(main, "Sunrise").getText().toString());
    }

    @Test
    public void restoreButtonShowsAHiddenFolderAgain() throws Exception {
        // Hiding Morning Light's folder hides both Sunrise songs. The row's button brings all 4
        // back and empties the hidden list.
        hide("Morning Light");
        ActivityHiddenFolders.start(main);
        ActivityHiddenFolders screen = open(main, ActivityHiddenFolders.class);
        row(screen, R.id.recyclerview, 0).itemView.findViewById(R.id.g1_row_button).performClick();
        waitFor(() -> songs().size() == 4);
        assertEquals(0, count(screen, R.id.recyclerview));
    }

    @Test
    public void aSongOfAHiddenFolderRestoresItsFolder() throws Exception {
        hide("Harbour Song");
        ActivityHiddenFolders.start(main);
        ActivityHiddenFolders screen = open(main, ActivityHiddenFolders.class);
        // The first click makes a third row available, since row() waits until position 2 is
        // bound. Clicking that row opens DirectoryRestoreDialog, whose restore row brings the
        // folder back.
        row(screen, R.id.recyclerview, 0).itemView.performClick();
        row(screen, R.id.recyclerview, 2).itemView.performClick();
        shown(screen, DirectoryRestoreDialog.class).getView().findViewById(R.id.dialog_directory_restore).performClick();
        waitFor(() -> songs().size() == 4);
    }

    @Test
    public void folderTreeDescendsPlaysAndGoesBackUp() throws Exception {
        ActivityMusicDirectory.start(main);
        ActivityMusicDirectory screen = open(main, ActivityMusicDirectory.class);
        // The order of the two top folders is not fixed, so Coastline's position is looked up
        // before entering it.
        int coastline = title(screen, 0).equals("Coastline") ? 0 : 1;
        row(screen, R.id.g2_list, coastline).itemView.performClick();
        // Clicking the second song inside the folder queues both of its songs and makes that song
        // the current one.
        String second = title(screen, 1);
        row(screen, R.id.g2_list, 1).itemView.performClick();
        waitFor(() -> queue().size() == 2);
        assertEquals(second, PlayerManager.getInstance().getCurrentMusic().getTitle());
        // Back returns to the top level with Coastline where it was.
        screen.onBackPressed();
        assertEquals("Coastline", title(screen, coastline));
    }

    @Test
    public void deletedSongsRowOpensTheBinThatRestoresTheTickedSongs() throws Exception {
        // Marking two songs deleted leaves 2. Restoring with nothing ticked gives the
        // empty-selection toast. Restoring the one ticked row gives 3 songs, with one left in the
        // bin.
        delete("Night Road");
        delete("Evening Tide");
        main.startActivity(new Intent(main, SettingActivity.class));
        SettingActivity settings = open(main, SettingActivity.class);
        settings.findViewById(R.id.preference_deleted_music).performClick();
        ActivityDeletedMusic screen = open(settings, ActivityDeletedMusic.class);
        screen.findViewById(R.id.restore_deleted_music).performClick();
        toastIs(R.string.select_musics_empty);
        row(screen, R.id.recyclerview, 0).itemView.performClick();
        screen.findViewById(R.id.restore_deleted_music).performClick();
        waitFor(() -> songs().size() == 3);
        waitFor(() -> count(screen, R.id.recyclerview) == 1);
    }

    @Test
    public void recycleBinDeletesForGood() throws Exception {
        delete("Night Road");
        ActivityDeletedMusic.start(main);
        ActivityDeletedMusic screen = open(main, ActivityDeletedMusic.class);
        // Deleting the source files goes through a plain dialog. The provider loses the row, going
        // from 4 to 3, and the bin empties.
        screen.findViewById(R.id.main_info_selectall).performClick();
        screen.findViewById(R.id.delete_source_file).performClick();
        clickDialog(R.string.delete);
        waitFor(() -> ActionsMediaStore.ROWS.size() == 3);
        waitFor(() -> db().getDeletedMusics(new MusicSet(-15)).isEmpty() && count(screen, R.id.recyclerview) == 0);
    }

    @Test
    public void duplicateFinderDeletesTheExtraCopy() throws Exception {
        Object[] copy = FakeMediaStore.song(5, "Harbour Song", "The Tides", "Best of", 30);
        // Index 6 is durationMs in install's order, so the copy is installed with 181000 ms.
        copy[6] = 181000;
        // Replaces the library with three rows, in which Harbour Song exists twice, once in
        // Coastline and once in Best of.
        ActionsMediaStore.install(FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20),
                FakeMediaStore.song(3, "Evening Tide", "The Tides", "Coastline", 20), copy);
        db().syncLibrary(app);
        main.startActivity(new Intent(main, SettingActivity.class));
        SettingActivity settings = open(main, SettingActivity.class);
        settings.findViewById(R.id.preference_find_duplicate).performClick();
        ActivityDuplicatedFinder finder = open(settings, ActivityDuplicatedFinder.class);
        // The first click on row 2 leaves nothing ticked, as the empty-selection toast shows, so
        // the row starts out ticked. The second click ticks it again.
        row(finder, R.id.recyclerview, 2).itemView.performClick();
        finder.findViewById(R.id.g1_action).performClick();
        toastIs(R.string.select_musics_empty);
        row(finder, R.id.recyclerview, 2).itemView.performClick();
        finder.findViewById(R.id.g1_action).performClick();
        confirm(finder);
        // Deleting the ticked copy leaves 2 songs, with Evening Tide still among them.
        waitFor(() -> songs().size() == 2);
        assertEquals("Evening Tide", song("Evening Tide").getTitle());
    }
}
