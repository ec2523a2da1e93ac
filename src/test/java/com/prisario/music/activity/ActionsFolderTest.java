package com.prisario.music.activity;

import static com.prisario.music.activity.ActionsFixture.awaitShown;
import static com.prisario.music.activity.ActionsFixture.song;
import static com.prisario.music.activity.ActionsFixture.songs;
import static com.prisario.music.activity.ActionsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import app.dialog.CommonDialog;
import app.dialog.DirectoryRestoreDialog;
import data.EffectManager;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Hidden folders, the folder tree, the recycle bin and the duplicate finder. */
@RunWith(RobolectricTestRunner.class)
public class ActionsFolderTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = ActionsFixture.library();
    }

    private <T extends Activity> T open(Class<T> cls) throws Exception {
        T screen = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
        ActionsFixture.settle();
        return screen;
    }

    private static RecyclerView.ViewHolder row(Activity screen, int listId, int position) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        waitFor(() -> list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String title(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private void hide(String title) {
        MusicSet folder = new MusicSet(-6);
        folder.setPath(new java.io.File(song(title).getPath()).getParent());
        EffectManager.getInstance().setFolderHidden(folder, true);
    }

    private void delete(String title) {
        Music music = song(title);
        music.setDeleteState(0);
        music.setDeleteTime(System.currentTimeMillis());
        EffectManager.getInstance().updateMusics(Arrays.asList(music));
    }

    @Test
    public void restoreButtonShowsAHiddenFolderAgain() throws Exception {
        hide("Morning Light");
        ActivityHiddenFolders screen = open(ActivityHiddenFolders.class);
        row(screen, R.id.recyclerview, 0).itemView.findViewById(R.id.g1_row_button).performClick();
        waitFor(() -> songs().size() == 4);
        assertEquals(0, screen.<RecyclerView>findViewById(R.id.recyclerview).getAdapter().getItemCount());
    }

    @Test
    public void aSongOfAHiddenFolderRestoresItsFolder() throws Exception {
        hide("Harbour Song");
        ActivityHiddenFolders screen = open(ActivityHiddenFolders.class);
        row(screen, R.id.recyclerview, 0).itemView.performClick();
        row(screen, R.id.recyclerview, 2).itemView.performClick();
        DirectoryRestoreDialog dialog = awaitShown(screen, DirectoryRestoreDialog.class);
        dialog.getView().findViewById(R.id.dialog_directory_restore).performClick();
        waitFor(() -> songs().size() == 4);
    }

    @Test
    public void folderTreeDescendsPlaysAndGoesBackUp() throws Exception {
        ActivityMusicDirectory screen = open(ActivityMusicDirectory.class);
        int coastline = title(row(screen, R.id.g2_list, 0), R.id.g2_row_title).equals("Coastline") ? 0 : 1;
        row(screen, R.id.g2_list, coastline).itemView.performClick();
        String second = title(row(screen, R.id.g2_list, 1), R.id.g2_row_title);
        row(screen, R.id.g2_list, 1).itemView.performClick();
        waitFor(() -> PlayerManager.getInstance().getQueueSize() == 2);
        assertEquals(second, PlayerManager.getInstance().getCurrentMusic().getTitle());
        screen.onBackPressed();
        assertEquals("Coastline", title(row(screen, R.id.g2_list, coastline), R.id.g2_row_title));
    }

    @Test
    public void recycleBinRestoresTheTickedSongs() throws Exception {
        delete("Night Road");
        delete("Evening Tide");
        ActivityDeletedMusic screen = open(ActivityDeletedMusic.class);
        screen.findViewById(R.id.restore_deleted_music).performClick();
        assertEquals(app.getString(R.string.select_musics_empty), ShadowToast.getTextOfLatestToast());
        row(screen, R.id.recyclerview, 0).itemView.performClick();
        screen.findViewById(R.id.restore_deleted_music).performClick();
        waitFor(() -> songs().size() == 3);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void recycleBinDeletesForGood() throws Exception {
        delete("Night Road");
        ActivityDeletedMusic screen = open(ActivityDeletedMusic.class);
        screen.findViewById(R.id.main_info_selectall).performClick();
        screen.findViewById(R.id.delete_source_file).performClick();
        ActionsFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.delete));
        waitFor(() -> ActionsMediaStore.ROWS.size() == 3);
        waitFor(() -> EffectManager.getInstance().getDeletedMusics(new MusicSet(-15)).isEmpty());
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void duplicateFinderDeletesTheExtraCopy() throws Exception {
        Object[] copy = FakeMediaStore.song(5, "Harbour Song", "The Tides", "Best of", 30);
        copy[6] = 181000;
        ActionsMediaStore.install(FakeMediaStore.song(2, "Harbour Song", "The Tides", "Coastline", 20),
                FakeMediaStore.song(3, "Evening Tide", "The Tides", "Coastline", 20), copy);
        EffectManager.getInstance().syncLibrary(app);
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.preference_find_duplicate).performClick();
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        ActivityDuplicatedFinder finder = Robolectric.buildActivity(ActivityDuplicatedFinder.class, next).setup().get();
        RecyclerView.ViewHolder extra = row(finder, R.id.recyclerview, 2);
        extra.itemView.performClick();
        finder.findViewById(R.id.g1_action).performClick();
        assertEquals(app.getString(R.string.select_musics_empty), ShadowToast.getTextOfLatestToast());
        extra.itemView.performClick();
        finder.findViewById(R.id.g1_action).performClick();
        awaitShown(finder, CommonDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> songs().size() == 2);
        List<Music> left = songs();
        assertTrue(left.contains(song("Evening Tide")));
    }
}
