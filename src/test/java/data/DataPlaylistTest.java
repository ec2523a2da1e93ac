/*
 * Exercises playlists, favourites, backup and restore, hidden folders and the recycle bin through
 * EffectManager, PlayerManager, BackupUtil and the activities that call them. Every test starts
 * from DataFixture.freshLibrary's three songs. Changes made by a screen click are awaited with
 * DataFixture.waitFor before they are checked. The titles and names helpers flatten results into
 * strings, so one assertion checks both order and counts.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.backup.BackupUtil;
import app.config.MusicSetUtil;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Playlists, favourites, backup and restore, hidden folders and the recycle bin, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DataPlaylistTest {

    private static String titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) {
            titles.add(music.getTitle());
        }
        return titles.toString();
    }

    private static String names(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) {
            names.add(set.getName() + ":" + set.getMusicCount());
        }
        return names.toString();
    }

    /**
     * Walks the view tree depth first and returns true on the first TextView whose text equals the
     * string exactly. contentEquals lets it compare any CharSequence the view holds.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void playlistCreateAddReorderDelete() throws Exception {
        EffectManager manager = DataFixture.freshLibrary();
        List<Music> all = manager.getMusics(-1); // Dawn, Harbour Song, Morning Light
        MusicSet road = manager.createPlaylist("Road");
        MusicSet night = manager.createPlaylist("Night");
        assertTrue(manager.hasPlaylistNamed("Road"));

        List<MusicSet> target = Collections.singletonList(road);
        // The first call adds Harbour Song and Morning Light. The second adds only Dawn, since
        // Harbour Song is already there, and still returns true. Adding Morning Light again adds
        // nothing and returns false, so the playlist never holds duplicates.
        assertTrue(manager.addMusicsToSets(all.subList(1, 3), target));
        assertTrue(manager.addMusicsToSets(all.subList(0, 2), target));
        assertFalse(manager.addMusicsToSets(all.subList(2, 3), target));
        assertEquals("[Harbour Song, Morning Light, Dawn]", titles(manager.getMusics(road)));

        // The list passed in becomes the playlist's stored order: Morning Light, Dawn, Harbour
        // Song.
        manager.saveMusicOrder(Arrays.asList(all.get(2), all.get(0), all.get(1)), road.getId());
        assertEquals("[Morning Light, Dawn, Harbour Song]", titles(manager.getMusics(road)));

        // PlaylistFragment's drag: swap, renumber every row 1..n, save
        List<MusicSet> rows = new ArrayList<>(Arrays.asList(new MusicSet(1), new MusicSet(-3),
                new MusicSet(-2), new MusicSet(-11), road, night));
        // Swapping indexes 4 and 5 puts Night before Road. The loop then gives Night sort 5 and
        // Road sort 6, and getPlaylistSets(false) lists them in that order, with their song counts
        // unchanged.
        Collections.swap(rows, 4, 5);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setSort(i + 1);
        }
        manager.updatePlaylistSort(rows);
        assertEquals("[Night:0, Road:3]", names(manager.getPlaylistSets(false)));

        // Deleting Road also removes its song links, so getMusics(road) is empty and
        // isMusicSetExists is false for the old object.
        manager.deleteSets(Collections.singletonList(road));
        assertEquals("[Night:0]", names(manager.getPlaylistSets(false)));
        assertTrue(manager.getMusics(road).isEmpty());
        assertFalse(manager.isMusicSetExists(road));
    }

    @Test
    public void favouriteToggledFromThePlayer() throws Exception {
        final EffectManager manager = DataFixture.freshLibrary();
        Music song = manager.getMusics(-1).get(1);
        // toggleFavorite returns the new state, true here. The test then waits for the count of
        // set 1 rather than reading it at once.
        assertTrue(PlayerManager.getInstance().toggleFavorite(song));
        DataFixture.waitFor(() -> manager.countMusic(1) == 1);
        assertEquals("[Harbour Song]", titles(manager.getMusics(1)));
        // Index 1 of the all-songs list is Harbour Song, so the flag shows there and not on Dawn
        // at index 0.
        assertTrue(manager.getMusics(-1).get(1).isFavorite());
        assertFalse(manager.getMusics(-1).get(0).isFavorite());
        // the favourites list opens with the song
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumMusic.class)
                .putExtra("KEY_MUSIC_SET", MusicSetUtil.createFavoriteSet(RuntimeEnvironment.getApplication()));
        final View window = Robolectric.buildActivity(ActivityAlbumMusic.class, intent).setup().get()
                .getWindow().getDecorView();
        // Each poll measures and lays out the decor view at 1080x1920, so the list creates its
        // rows before the tree is searched for the title.
        DataFixture.waitFor(() -> {
            window.measure(1080, 1920);
            window.layout(0, 0, 1080, 1920);
            return shows(window, "Harbour Song");
        });
        assertTrue(shows(window, "Harbour Song"));

        assertFalse(PlayerManager.getInstance().toggleFavorite(manager.getMusics(-1).get(1)));
        DataFixture.waitFor(() -> manager.countMusic(1) == 0);
        assertFalse(manager.getMusics(-1).get(1).isFavorite());
    }

    @Test
    public void backupThenRestoreGivesTheSamePlaylists() throws Exception {
        EffectManager manager = DataFixture.freshLibrary();
        Application app = RuntimeEnvironment.getApplication();
        MusicSet road = manager.createPlaylist("Road");
        manager.addMusicsToSets(manager.getMusics(-1), Collections.singletonList(road));
        // Dawn becomes a favourite, so the backup holds both the Road playlist and a non-empty
        // favourites set.
        manager.setFavorite(manager.getMusics(-1).get(0), true);
        String before = names(manager.getPlaylistSets(true)) + titles(manager.getMusics(road));
        assertTrue(BackupUtil.backup(app));

        // Deleting Road, adding Other and clearing favourites all change the state. Matching
        // before after the restore shows the restore replaced the state rather than merging into
        // it.
        manager.deleteMusicSet(road);
        manager.createPlaylist("Other");
        manager.clearMusicSet(new MusicSet(1));
        List<File> backups = BackupUtil.listBackups();
        assertEquals(1, backups.size());
        assertTrue(BackupUtil.restore(app, backups.get(0)));
        assertEquals(before, names(manager.getPlaylistSets(true)) + titles(manager.getMusics(road)));

        // Restoring from a file that does not exist returns false rather than throwing.
        assertFalse(BackupUtil.restore(app, new File(app.getCacheDir(), "missing.db")));
    }

    @Test
    public void hiddenFolderAndRecycleBin() throws Exception {
        final EffectManager manager = DataFixture.freshLibrary();
        // Hides every folder from getMusicSets(-6), which empties both the all-songs list and the
        // album groups.
        for (MusicSet folder : manager.getMusicSets(-6)) {
            manager.setFolderHidden(folder, true); // MusicSetPopup's "hide"
        }
        assertTrue(manager.getMusics(-1).isEmpty());
        assertTrue(manager.getMusicSets(-5).isEmpty());
        assertEquals("[Coastline:1, Sunrise:2]", names(manager.getHiddenFolders()));
        // ActivityHiddenFolders: open Sunrise to its two songs, then restore it
        final RecyclerView list = Robolectric.buildActivity(ActivityHiddenFolders.class).setup().get()
                .findViewById(R.id.recyclerview);
        DataFixture.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Layout is needed before getChildAt can return rows. Child 1 is Sunrise, since the
        // folders are listed as Coastline then Sunrise, and opening it adds its two songs for 4
        // items.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        DataFixture.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(4, list.getAdapter().getItemCount());
        // After expanding, child 1 is still the Sunrise row. Its row button unhides the folder,
        // bringing its two songs back into the library.
        list.getChildAt(1).findViewById(R.id.g1_row_button).performClick();
        DataFixture.waitFor(() -> manager.getMusics(-1).size() == 2);
        assertEquals("[Coastline:1]", names(manager.getHiddenFolders()));
        manager.setFolderHidden(manager.getHiddenFolders().get(0), false);
        assertEquals(3, manager.getMusics(-1).size());

        // CommonDialog's delete without the file puts the song in the bin
        Music song = manager.getMusics(-1).get(0);
        // Delete state 0 with a delete time puts Dawn in the bin. getMusics(-1) then leaves it
        // out, and bin set -15 lists it.
        song.setDeleteState(0);
        song.setDeleteTime(System.currentTimeMillis());
        manager.updateMusics(Collections.singletonList(song));
        assertEquals("[Harbour Song, Morning Light]", titles(manager.getMusics(-1)));
        List<Music> bin = manager.getDeletedMusics(new MusicSet(-15));
        assertEquals("[Dawn]", titles(bin));
        // ActivityDeletedMusic's restore
        bin.get(0).setDeleteState(1);
        // Setting delete state back to 1 and saving restores the song, so the bin empties and the
        // library has three songs again.
        manager.updateMusics(bin);
        assertEquals(3, manager.getMusics(-1).size());
        assertTrue(manager.getDeletedMusics(new MusicSet(-15)).isEmpty());
    }
}
