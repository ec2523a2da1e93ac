/*
 * Tests the playlist actions over the fixture library, plus a playlist Mix holding Night Road that
 * is made before each test. Actions are reached by their row text from the playlist list menu, a
 * set's menu or a sort popup. Names are typed into the PlaylistDialogs fragment. Results are
 * checked through toasts and playlistNames(), whose order the assertions rely on.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.prisario.music.entity.MusicSet;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;

import app.dialog.PlaylistDialogs;
import app.dialog.PlaylistLimitDialog;
import app.dialog.RecoveryListDialog;
import app.music.menu.MusicSetMenu;
import app.recycler.ItemMoveListener;
import app.music.menu.PlaylistListMenu;
import app.music.menu.PlaylistSortPopup;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Playlists: create/rename, the picker, adding songs, the batch editor, sort, limit, backup and restore. */
public class ActionsPlaylistTest extends ActionsFixture {
    private MusicSet mix;

    @Before
    public void mix() {
        // Mix starts with one song, so adding one song elsewhere makes 2 and adding two makes 3.
        mix = db().createPlaylist("Mix");
        db().addMusicsToSets(Arrays.asList(song("Night Road")), Arrays.asList(mix));
        db().loadMusicCount(mix);
    }

    private PlaylistListMenu menu() {
        // Built afresh for each click from getPlaylistSets(true), so it lists the playlists that
        // exist at that moment.
        return new PlaylistListMenu(main, db().getPlaylistSets(true));
    }

    private static void typeAndConfirm(androidx.fragment.app.FragmentActivity host, String name) throws Exception {
        // The name field is taken to be the first child of g1_dialog_content, and shown() waits
        // for the dialog's view to exist.
        View dialog = shown(host, PlaylistDialogs.class).getView();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.g1_dialog_content)).getChildAt(0)).setText(name);
        dialog.findViewById(R.id.g1_dialog_ok).performClick();
    }

    @Test
    public void createRefusesAnEmptyOrTakenName() throws Exception {
        click(menu(), R.string.list_new);
        // A name made only of spaces counts as empty. The same dialog is then typed into again
        // without reopening it.
        typeAndConfirm(main, "  ");
        toastIs(R.string.playlist_name_empty);
        typeAndConfirm(main, "Mix");
        toastIs(R.string.playlist_name_exists);
        click(menu(), R.string.list_new);
        typeAndConfirm(main, "Chill");
        toastIs(R.string.playlist_created);
        // Names keep creation order, and the refused attempts added nothing.
        assertEquals(Arrays.asList("Mix", "Chill"), playlistNames());
    }

    /** The playlists tab's drag: a row dropped on the trailing spacer stays, a row dropped on another swaps. */
    @Test
    public void draggingPlaylistsReordersThemAndTheSpacerTakesNoDrop() throws Exception {
        click(menu(), R.string.list_new);
        typeAndConfirm(main, "Chill");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(5).select();
        settle();
        RecyclerView list = (RecyclerView) LibraryFixture.row(main, app.getString(R.string.recent_add)).getParent();
        // Seven rows. The moves assume Mix at 4, Chill at 5 and the spacer at 6.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        ItemMoveListener rows = (ItemMoveListener) list.getAdapter();
        // Dropping Chill on the spacer changes nothing. Moving Mix onto Chill swaps them, and that
        // order is saved.
        rows.onItemMove(5, 6);
        rows.onItemMove(4, 5);
        waitFor(() -> playlistNames().equals(Arrays.asList("Chill", "Mix")));
    }

    @Test
    public void renameFromTheSetMenu() throws Exception {
        click(new MusicSetMenu(main, mix), R.string.rename);
        // Rename replaces the name in place, so the list still holds a single playlist.
        typeAndConfirm(main, "Evening");
        toastIs(R.string.rename_success);
        assertEquals(Arrays.asList("Evening"), playlistNames());
    }

    @Test
    public void pickerAddsTheSongToTheTickedPlaylist() throws Exception {
        ActivityPlaylistSelect.launchWithMusic(main, song("Morning Light"));
        ActivityPlaylistSelect picker = open(main, ActivityPlaylistSelect.class);
        // With nothing ticked, add shows the empty-playlist toast and the picker stays open.
        picker.findViewById(R.id.add_to_list).performClick();
        toastIs(R.string.select_playlist_empty);
        // Row 2 is Mix here. Ticking it and adding finishes the picker and adds Morning Light,
        // which gives Mix 2 songs.
        row(picker, R.id.recyclerview, 2).itemView.performClick();
        picker.findViewById(R.id.add_to_list).performClick();
        waitFor(picker::isFinishing);
        assertEquals(2, db().getMusics(mix).size());
    }

    @Test
    public void pickerHeaderCreatesAndTicksANewPlaylist() throws Exception {
        ActivityPlaylistSelect.launchWithMusic(main, song("Morning Light"));
        ActivityPlaylistSelect picker = open(main, ActivityPlaylistSelect.class);
        // Row 0 opens the name dialog. The new playlist appears as a fourth row and is already
        // ticked, since add works without another click.
        row(picker, R.id.recyclerview, 0).itemView.performClick();
        typeAndConfirm(picker, "Fresh");
        waitFor(() -> count(picker, R.id.recyclerview) == 4);
        picker.findViewById(R.id.add_to_list).performClick();
        waitFor(picker::isFinishing);
        assertEquals(Arrays.asList("Mix", "Fresh"), playlistNames());
        // Fresh is second in creation order and holds only Morning Light.
        assertEquals(1, db().getPlaylistSets(false).get(1).getMusicCount());
    }

    @Test
    public void addSongsTicksTheChosenOnes() throws Exception {
        click(new MusicSetMenu(main, mix), R.string.add_songs);
        ActivityMusicSelect select = open(main, ActivityMusicSelect.class);
        // The selector lists all four songs. Ticking the first two and confirming gives Mix 1 + 2
        // = 3.
        waitFor(() -> count(select, R.id.g2_list) == 4);
        row(select, R.id.g2_list, 0).itemView.performClick();
        row(select, R.id.g2_list, 1).itemView.performClick();
        select.findViewById(R.id.g2_button_right).performClick();
        waitFor(select::isFinishing);
        assertEquals(3, db().getMusics(mix).size());
    }

    @Test
    public void batchEditorDeletesTheTickedPlaylists() throws Exception {
        db().createPlaylist("Other");
        click(menu(), R.string.select);
        ActivityPlaylistEdit edit = open(main, ActivityPlaylistEdit.class);
        // With nothing ticked, this editor answers with playlist_is_empty rather than the songs
        // toast.
        edit.findViewById(R.id.main_info_delete).performClick();
        toastIs(R.string.playlist_is_empty);
        row(edit, R.id.recyclerview, 0).itemView.performClick();
        edit.findViewById(R.id.main_info_delete).performClick();
        // The confirmation is a plain dialog, pressed through its OK text.
        clickDialog(R.string.ok);
        waitFor(() -> playlistNames().equals(Arrays.asList("Other")));
    }

    @Test
    public void batchEditorEnqueuesAndAddsTheTickedPlaylistsSongs() throws Exception {
        click(menu(), R.string.select);
        ActivityPlaylistEdit edit = open(main, ActivityPlaylistEdit.class);
        edit.findViewById(R.id.main_info_enqueue).performClick();
        toastIs(R.string.select_musics_empty);
        row(edit, R.id.recyclerview, 0).itemView.performClick();
        edit.findViewById(R.id.main_info_enqueue).performClick();
        // Enqueueing Mix adds its single song.
        waitFor(() -> queue().size() == 1);
        row(edit, R.id.recyclerview, 0).itemView.performClick();
        edit.findViewById(R.id.main_info_add).performClick();
        // The for-result start is waited for before its component is checked.
        waitFor(() -> Shadows.shadowOf(edit).peekNextStartedActivityForResult() != null);
        assertEquals(ActivityPlaylistSelect.class.getName(),
                Shadows.shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void deleteEmptyPlaylistsKeepsTheFullOnes() throws Exception {
        db().createPlaylist("Nothing");
        // Only the empty playlist Nothing is removed. A second run, with no empty playlist left,
        // shows the failure toast instead.
        click(menu(), R.string.list_delete_empty);
        toastIs(R.string.delete_success);
        assertEquals(Arrays.asList("Mix"), playlistNames());
        click(menu(), R.string.list_delete_empty);
        toastIs(R.string.list_delete_empty_failed);
    }

    @Test
    public void sortPlaylistsByTitleThenReverse() throws Exception {
        db().createPlaylist("Autumn");
        // Sorting by title puts Autumn before Mix, and reverse then flips the whole order.
        click(new PlaylistSortPopup(main), R.string.sort_title);
        assertEquals(Arrays.asList("Autumn", "Mix"), playlistNames());
        click(new PlaylistSortPopup(main), R.string.sort_reverse_all);
        assertEquals(Arrays.asList("Mix", "Autumn"), playlistNames());
    }

    @Test
    public void limitRowCapsRecentlyAddedAndRefusesZero() throws Exception {
        // 26 songs, one more than the cap checked at the end.
        Object[][] many = new Object[26][];
        for (int i = 0; i < many.length; i++) {
            many[i] = FakeMediaStore.song(i + 1, "Song " + i, "Anna Vale", "Sunrise", 10);
        }
        ActionsMediaStore.install(many);
        db().syncLibrary(app);
        main.startActivity(new Intent(main, SettingActivity.class));
        SettingActivity settings = open(main, SettingActivity.class);
        settings.findViewById(R.id.preference_playlist_limit).performClick();
        View dialog = shown(settings, PlaylistLimitDialog.class).getView();
        ViewGroup rows = dialog.findViewById(R.id.playlist_limit_container);
        // After row 7 is clicked, a typed 0 is refused with input_error and the dialog stays open
        // for another choice.
        rows.getChildAt(7).performClick();
        ((EditText) dialog.findViewById(R.id.playlist_limit_edittext)).setText("0");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        toastIs(R.string.input_error);
        // Picking row 0 and confirming caps the MusicSet(-3) list at 25 of the 26 songs.
        rows.getChildAt(0).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(25, db().getMusics(new MusicSet(-3)).size());
    }

    @Test
    public void backupThenRestoreBringsADeletedPlaylistBack() throws Exception {
        // The backup is written before Mix is deleted, so the recovery dialog lists exactly one
        // backup.
        click(menu(), R.string.list_backup);
        toastIs(R.string.list_backup_succeed);
        db().deleteMusicSet(mix);
        click(menu(), R.string.list_recovery);
        ListView list = shown(main, RecoveryListDialog.class).getView().findViewById(R.id.music_add_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Clicking that entry restores Mix under its name, with its one song.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        toastIs(R.string.list_recovery_succeed);
        assertEquals(Arrays.asList("Mix"), playlistNames());
        assertEquals(1, db().getMusics(mix).size());
    }
}
