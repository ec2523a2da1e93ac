/*
 * Opens the secondary library screens directly with intents, after synced() has filled both the
 * media store and the database; these screens read the database and never run the launcher's scan.
 * The tests cover search, the play queue (drag, remove, save and clear), shortcut intents, an
 * artist page and a filtered scan. Results are checked in the PlayerManager queue, the
 * EffectManager database, the adapters and the intents the screens start.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.LibraryFixture.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import app.config.MusicSetUtil;
import app.config.PlayerPreferences;
import app.dialog.CommonDialog;
import app.recycler.ItemTouchCallback;
import data.EffectManager;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryScreensTest {

    private static final Object[][] SONGS = LibraryMainTest.SONGS;

    private static String title(RecyclerView list, int position) {
        // The position must be laid out, since findViewHolderForAdapterPosition returns null for
        // rows not currently bound.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.music_item_title)).getText().toString();
    }

    @Test
    public void searchFindsSongByPartOfTitleAndPlaysIt() throws Exception {
        synced(SONGS);
        ActivitySearch activity = open(ActivitySearch.class, null);
        waitText(activity, "Morning Light");
        SearchView search = findSearch(activity.getWindow().getDecorView());
        // "harb" is the start of "Harbour Song" in lower case, so the search is expected to ignore
        // case and to hide rows that do not match.
        search.getEditText().setText("harb");
        idle();
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "Harbour Song"));
        assertNull(findText(root, "Morning Light"));
        row(activity, "Harbour Song").performClick();
        waitFor(() -> PlayerManager.getInstance().isPlaying());
        assertEquals("Harbour Song", PlayerManager.getInstance().getCurrentMusic().getTitle());
        assertEquals(3, PlayerManager.getInstance().getQueueSize());
        // With queue_for_searching set to 1, tapping a search result queues only that song; the
        // earlier tap queued all three.
        PlayerPreferences.getInstance().putInt("queue_for_searching", 1);
        row(activity, "Harbour Song").performClick();
        idle();
        assertEquals(1, PlayerManager.getInstance().getQueueSize());
        // No idle is needed here, because row() waits until the Sunrise album row shows.
        search.getEditText().setText("sunr");
        row(activity, "Sunrise").performClick();
        Intent album = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("Sunrise", ((MusicSet) album.getParcelableExtra("KEY_MUSIC_SET")).getName());
    }

    private static SearchView findSearch(View v) {
        // Searches depth-first for the first SearchView and returns null when the screen has none
        // yet.
        if (v instanceof SearchView) {
            return (SearchView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                SearchView s = findSearch(g.getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    @Test
    public void queueReordersAndClears() throws Exception {
        synced(SONGS);
        List<Music> songs = EffectManager.getInstance().getMusics(-1);
        // Starts the queue from the whole library at index 0, so the queue screen has three rows
        // to drag.
        PlayerManager.getInstance().playList(songs, 0, 0);
        idle();
        ActivityPlayQueue activity = open(ActivityPlayQueue.class,
                new Intent().putExtra("KEY_SHOW_BOTTOM", true));
        RecyclerView list = (RecyclerView) row(activity, songs.get(0).getTitle()).getParent();
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        // The drag callback is driven by hand instead of by touch events. The idle between the
        // moves lets the adapter apply the first move, so the same holder sits at position 1
        // before it moves to 2.
        ItemTouchCallback drag = new ItemTouchCallback(null);
        drag.onMove(list, dragged, list.findViewHolderForAdapterPosition(1));
        idle();
        drag.onMove(list, dragged, list.findViewHolderForAdapterPosition(2));
        drag.clearView(list, dragged);
        idle();
        // Trace: the queue A,B,C becomes B,A,C after the first move and B,C,A after the second.
        // The first song therefore ends at index 2 in both the player queue and the list.
        assertEquals(songs.get(0), PlayerManager.getInstance().getQueue(false).get(2));
        assertEquals(songs.get(1).getTitle(), title(list, 0));
        assertEquals(songs.get(0).getTitle(), title(list, 2));
        // The new order reaches the database later than the player queue, so the test polls the
        // set read with id -9 until the first song sits at index 2.
        waitFor(() -> songs.get(0).equals(EffectManager.getInstance().getMusics(-9).get(2)));
        assertEquals(songs.get(0), EffectManager.getInstance().getMusics(-9).get(2));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.music_item_menu).performClick();
        idle();
        // Removing row 1, the third original song, leaves two entries in both the player queue and
        // the adapter.
        LibraryMainTest.popupText(activity.getString(R.string.remove_from_queue)).performClick();
        idle();
        assertEquals(2, PlayerManager.getInstance().getQueueSize());
        assertEquals(2, list.getAdapter().getItemCount());
        activity.findViewById(R.id.menu_save).performClick();
        assertEquals(ActivityPlaylistSelect.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.menu_clear).performClick();
        idle();
        DialogFragment dialog = null;
        // Keeps the last CommonDialog among the attached fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialog) {
                dialog = (DialogFragment) f;
            }
        }
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        // Clearing completes only after posted work runs, so the test waits for the empty queue.
        waitFor(() -> PlayerManager.getInstance().getQueueSize() == 0);
        assertEquals(0, PlayerManager.getInstance().getQueueSize());
    }

    @Test
    public void shortcutIntentOpensItsSet() throws Exception {
        Application app = synced(SONGS);
        // A shortcut carries the JSON form of a MusicSet. This one names the Sunrise album, so
        // only its one song is listed and tapping it queues one song.
        MusicSet album = new MusicSet(-5, "Sunrise", 1);
        Intent intent = new Intent(app, ActivityShortcutLauncher.class)
                .putExtra("extra_type", "music_set").putExtra("extra_data", MusicSetUtil.toJson(album));
        ActivityShortcutLauncher activity = open(ActivityShortcutLauncher.class, intent);
        assertNotNull(waitText(activity, "Morning Light"));
        assertNull(findText(activity.getWindow().getDecorView(), "Harbour Song"));
        row(activity, "Morning Light").performClick();
        waitFor(() -> PlayerManager.getInstance().isPlaying());
        assertEquals("Morning Light", PlayerManager.getInstance().getCurrentMusic().getTitle());
        assertEquals(1, PlayerManager.getInstance().getQueueSize());

        ActivityShortcutLauncher search = open(ActivityShortcutLauncher.class,
                new Intent("com.prisario.music.ACTION_SEARCH"));
        waitFor(() -> findSearch(search.getWindow().getDecorView()) != null);
        assertNotNull(findSearch(search.getWindow().getDecorView()));
        ActivityShortcutLauncher shuffle = open(ActivityShortcutLauncher.class,
                new Intent("com.prisario.music.ACTION_SHUFFLE"));
        // The shuffle action finishes the launcher at once, and all three songs are queued in
        // random mode after posted work runs.
        assertTrue(shuffle.isFinishing());
        waitFor(() -> PlayerManager.getInstance().getQueueSize() == 3);
        assertTrue(PlayerManager.getInstance().getPlayMode().isRandom());
        ActivityShortcutLauncher recent = open(ActivityShortcutLauncher.class,
                new Intent("com.prisario.music.ACTION_RECENT_ADDED"));
        assertNotNull(waitText(recent, "Harbour Song"));
        // resolveActivity returns non-null only if the manifest declares the search action, so
        // this checks that the shortcut action is registered and not only handled when the
        // activity is built directly.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent("com.prisario.music.ACTION_SEARCH"), 0));
    }

    @Test
    public void artistPageShowsAlbumsRowThatOpensAlbum() throws Exception {
        synced(SONGS);
        MusicSet artist = new MusicSet(-4, "Anna Vale", 2);
        ActivityAlbumMusic activity = open(ActivityAlbumMusic.class,
                new Intent().putExtra("KEY_MUSIC_SET", artist));
        // The artist page lists that artist's songs and their albums; Coastline belongs to the
        // other artist and must not appear.
        assertNotNull(waitText(activity, "Evening Glow"));
        TextView album = waitText(activity, "Sunset");
        assertNotNull(album);
        assertNull(findText(activity.getWindow().getDecorView(), "Coastline"));
        ((View) album.getParent()).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityAlbumMusic.class.getName(), next.getComponent().getClassName());
        assertEquals("Sunset", ((MusicSet) next.getParcelableExtra("KEY_MUSIC_SET")).getName());
    }

    @Test
    public void scanReadsMediaStoreWithItsFiltersAndShowsCount() throws Exception {
        // The fourth row is written out in full rather than through song(). The scan should leave
        // it out once scan_ignore_60s has been clicked, so the result reports three songs and the
        // database holds three.
        Application app = fresh(SONGS[0], SONGS[1], SONGS[2],
                new Object[]{4, "/sdcard/Music/Tones/Beep.mp3", "Beep", "Phone", "Tones", 9, 30000});
        ScanMusicActivity activity = open(ScanMusicActivity.class, new Intent(app, ScanMusicActivity.class));
        activity.findViewById(R.id.scan_ignore_60s).performClick();
        activity.findViewById(R.id.scan_start).performClick();
        assertNotNull(waitText(activity, activity.getString(R.string.scan_music_result, 3)));
        assertEquals(3, EffectManager.getInstance().getMusics(-1).size());
    }
}
