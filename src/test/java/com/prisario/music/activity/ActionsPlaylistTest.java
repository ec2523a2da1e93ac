package com.prisario.music.activity;

import static com.prisario.music.activity.ActionsFixture.awaitShown;
import static com.prisario.music.activity.ActionsFixture.click;
import static com.prisario.music.activity.ActionsFixture.song;
import static com.prisario.music.activity.ActionsFixture.songs;
import static com.prisario.music.activity.ActionsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.dialog.PlaylistDialogs;
import app.dialog.PlaylistLimitDialog;
import app.dialog.RecoveryListDialog;
import app.music.menu.MusicSetMenu;
import app.music.menu.PlaylistListMenu;
import app.music.menu.PlaylistSortPopup;
import data.EffectManager;
import helper.PlaylistLimitHelper;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Playlists: create/rename, the picker, adding songs, the batch editor, limit, backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class ActionsPlaylistTest {
    private BaseActivity main;
    private MusicSet mix;

    @Before
    public void setUp() throws Exception {
        ActionsFixture.library();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionsFixture.settle();
        mix = EffectManager.getInstance().createPlaylist("Mix");
        EffectManager.getInstance().addMusicsToSets(Arrays.asList(song("Night Road")), Arrays.asList(mix));
        EffectManager.getInstance().loadMusicCount(mix);
    }

    private List<String> playlistNames() {
        List<String> names = new java.util.ArrayList<>();
        for (MusicSet set : EffectManager.getInstance().getPlaylistSets(false)) {
            names.add(set.getName());
        }
        return names;
    }

    private void toastIs(int resId) throws Exception {
        waitFor(() -> main.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    private void typeAndConfirm(BaseActivity host, String name) throws Exception {
        PlaylistDialogs dialog = awaitShown(host, PlaylistDialogs.class);
        EditText edit = (EditText) ((ViewGroup) dialog.getView().findViewById(R.id.g1_dialog_content)).getChildAt(0);
        edit.setText(name);
        dialog.getView().findViewById(R.id.g1_dialog_ok).performClick();
    }

    private <T extends Activity> T open(Class<T> cls) throws Exception {
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, next).setup().get();
        ActionsFixture.settle();
        return screen;
    }

    private static void clickRow(Activity screen, int recyclerId, int position) throws Exception {
        RecyclerView list = screen.findViewById(recyclerId);
        waitFor(() -> list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void createRefusesAnEmptyOrTakenName() throws Exception {
        click(new PlaylistListMenu(main, EffectManager.getInstance().getPlaylistSets(false)), R.string.list_new);
        typeAndConfirm(main, "  ");
        toastIs(R.string.playlist_name_empty);
        typeAndConfirm(main, "Mix");
        toastIs(R.string.playlist_name_exists);
        PlaylistDialogs.newInstance(0).show(main.getSupportFragmentManager(), null);
        typeAndConfirm(main, "Chill");
        toastIs(R.string.playlist_created);
        assertEquals(Arrays.asList("Mix", "Chill"), playlistNames());
    }

    @Test
    public void renameFromTheSetMenu() throws Exception {
        click(new MusicSetMenu(main, mix), R.string.rename);
        typeAndConfirm(main, "Evening");
        toastIs(R.string.rename_success);
        assertEquals(Arrays.asList("Evening"), playlistNames());
    }

    @Test
    public void pickerAddsTheSongToTheTickedPlaylist() throws Exception {
        ActivityPlaylistSelect.launchWithMusic(main, song("Morning Light"));
        ActivityPlaylistSelect picker = open(ActivityPlaylistSelect.class);
        picker.findViewById(R.id.add_to_list).performClick();
        toastIs(R.string.select_playlist_empty);
        clickRow(picker, R.id.recyclerview, 2);
        picker.findViewById(R.id.add_to_list).performClick();
        waitFor(picker::isFinishing);
        assertEquals(2, EffectManager.getInstance().getMusics(mix).size());
    }

    @Test
    public void pickerHeaderCreatesAndTicksANewPlaylist() throws Exception {
        ActivityPlaylistSelect.launchWithMusic(main, song("Morning Light"));
        ActivityPlaylistSelect picker = open(ActivityPlaylistSelect.class);
        clickRow(picker, R.id.recyclerview, 0);
        typeAndConfirm(picker, "Fresh");
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        picker.findViewById(R.id.add_to_list).performClick();
        waitFor(picker::isFinishing);
        assertEquals(Arrays.asList("Mix", "Fresh"), playlistNames());
        assertEquals(1, EffectManager.getInstance().getPlaylistSets(false).get(1).getMusicCount());
    }

    @Test
    public void addSongsTicksTheChosenOnes() throws Exception {
        click(new MusicSetMenu(main, mix), R.string.add_songs);
        ActivityMusicSelect select = open(ActivityMusicSelect.class);
        RecyclerView list = select.findViewById(R.id.g2_list);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        clickRow(select, R.id.g2_list, 0);
        clickRow(select, R.id.g2_list, 1);
        select.findViewById(R.id.g2_button_right).performClick();
        waitFor(select::isFinishing);
        assertEquals(3, EffectManager.getInstance().getMusics(mix).size());
    }

    @Test
    public void batchEditorDeletesTheTickedPlaylists() throws Exception {
        EffectManager.getInstance().createPlaylist("Other");
        click(new PlaylistListMenu(main, EffectManager.getInstance().getPlaylistSets(true)), R.string.select);
        ActivityPlaylistEdit edit = open(ActivityPlaylistEdit.class);
        edit.findViewById(R.id.main_info_delete).performClick();
        toastIs(R.string.playlist_is_empty);
        clickRow(edit, R.id.recyclerview, 0);
        edit.findViewById(R.id.main_info_delete).performClick();
        ActionsFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.ok));
        waitFor(() -> playlistNames().equals(Arrays.asList("Other")));
    }

    @Test
    public void batchEditorEnqueuesAndAddsTheTickedPlaylistsSongs() throws Exception {
        click(new PlaylistListMenu(main, EffectManager.getInstance().getPlaylistSets(true)), R.string.select);
        ActivityPlaylistEdit edit = open(ActivityPlaylistEdit.class);
        edit.findViewById(R.id.main_info_enqueue).performClick();
        toastIs(R.string.select_musics_empty);
        clickRow(edit, R.id.recyclerview, 0);
        edit.findViewById(R.id.main_info_enqueue).performClick();
        waitFor(() -> player.PlayerManager.getInstance().getQueueSize() == 1);
        clickRow(edit, R.id.recyclerview, 0);
        edit.findViewById(R.id.main_info_add).performClick();
        waitFor(() -> Shadows.shadowOf(edit).peekNextStartedActivityForResult() != null);
        assertEquals(ActivityPlaylistSelect.class.getName(),
                Shadows.shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void deleteEmptyPlaylistsKeepsTheFullOnes() throws Exception {
        EffectManager.getInstance().createPlaylist("Nothing");
        click(new PlaylistListMenu(main, EffectManager.getInstance().getPlaylistSets(false)), R.string.list_delete_empty);
        toastIs(R.string.delete_success);
        assertEquals(Arrays.asList("Mix"), playlistNames());
        click(new PlaylistListMenu(main, EffectManager.getInstance().getPlaylistSets(false)), R.string.list_delete_empty);
        toastIs(R.string.list_delete_empty_failed);
    }

    @Test
    public void sortPlaylistsByTitleThenReverse() throws Exception {
        EffectManager.getInstance().createPlaylist("Autumn");
        click(new PlaylistSortPopup(main), R.string.sort_title);
        assertEquals(Arrays.asList("Autumn", "Mix"), playlistNames());
        click(new PlaylistSortPopup(main), R.string.sort_reverse_all);
        assertEquals(Arrays.asList("Mix", "Autumn"), playlistNames());
    }

    @Test
    public void limitDialogSavesTheChosenRowAndRefusesZero() throws Exception {
        PlaylistLimitDialog.newInstance().show(main.getSupportFragmentManager(), null);
        PlaylistLimitDialog dialog = awaitShown(main, PlaylistLimitDialog.class);
        ViewGroup rows = dialog.getView().findViewById(R.id.playlist_limit_container);
        rows.getChildAt(7).performClick();
        ((EditText) dialog.getView().findViewById(R.id.playlist_limit_edittext)).setText("0");
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        toastIs(R.string.input_error);
        rows.getChildAt(2).performClick();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(2, PlaylistLimitHelper.getLimitIndex());
    }

    @Test
    public void backupThenRestoreBringsADeletedPlaylistBack() throws Exception {
        click(new PlaylistListMenu(main, EffectManager.getInstance().getPlaylistSets(false)), R.string.list_backup);
        toastIs(R.string.list_backup_succeed);
        EffectManager.getInstance().deleteMusicSet(mix);
        click(new PlaylistListMenu(main, EffectManager.getInstance().getPlaylistSets(false)), R.string.list_recovery);
        RecoveryListDialog dialog = awaitShown(main, RecoveryListDialog.class);
        android.widget.ListView list = dialog.getView().findViewById(R.id.music_add_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        toastIs(R.string.list_recovery_succeed);
        assertEquals(Arrays.asList("Mix"), playlistNames());
        assertEquals(1, EffectManager.getInstance().getMusics(mix).size());
    }
}
