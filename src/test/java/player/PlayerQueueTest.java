/*
 * Tests the play queue through ActivityPlayQueue and PlayerManager, starting each test with A, B
 * and C queued and A playing. It covers playing a row and toggling its heart, moving a song rather
 * than adding it twice, and how the current index follows swaps and removals until the queue is
 * empty.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import data.EffectManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerQueueTest {
    private List<Music> songs;
    private PlayerManager pm;

    @Before
    public void setUp() throws Exception {
        songs = PlayerFixture.library();
        pm = PlayerManager.getInstance();
        pm.playList(songs, songs.get(0), 2);
        PlayerFixture.settle();
    }

    @Test
    public void queueScreenRowPlaysAndHeartSavesFavourite() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPlayQueue.class);
        ActivityPlayQueue activity = Robolectric.buildActivity(ActivityPlayQueue.class, intent).setup().get();
        PlayerFixture.settle();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Measuring and laying out at 720x1600 creates the view holders, so rows can be found by
        // adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1600);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        PlayerFixture.settle();
        assertEquals(songs.get(2), pm.getCurrentMusic());
        assertTrue(pm.isPlaying());
        // Row 1 is B, id 2. Its heart marks it favourite both in the database and on the queued
        // object, and toggling it again through the player clears it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.music_item_favorite).performClick();
        PlayerFixture.settle();
        assertEquals(Collections.singleton(2), EffectManager.getInstance().getFavoriteIds());
        assertTrue(pm.getQueue(false).get(1).isFavorite());
        pm.toggleFavorite(pm.getQueue(false).get(1));
        PlayerFixture.settle();
        assertTrue(EffectManager.getInstance().getFavoriteIds().isEmpty());
    }

    @Test
    public void playNextAndAddToQueueMoveInsteadOfDuplicating() throws Exception {
        // playNext moves C from the end to just after A rather than adding a copy.
        pm.playNext(songs.get(2));
        PlayerFixture.settle();
        assertEquals(Arrays.asList(songs.get(0), songs.get(2), songs.get(1)), pm.getQueue(false));
        // Adding songs that are already queued leaves three entries and keeps A current at index
        // 0.
        pm.addToQueue(songs);
        PlayerFixture.settle();
        assertEquals(3, pm.getQueueSize());
        assertEquals(0, pm.getCurrentIndex());
    }

    @Test
    public void removingTheCurrentSongPlaysTheOneAfterAndSwapFollowsCurrent() throws Exception {
        // Swapping indexes 0 and 2 carries the current song A to index 2.
        pm.swapQueueItems(0, 2);
        PlayerFixture.settle();
        assertEquals(2, pm.getCurrentIndex());
        assertEquals(songs.get(0), pm.getCurrentMusic());
        // Removing C at index 0, ahead of the current song, moves A's index down to 1.
        pm.removeAt(0);
        PlayerFixture.settle();
        assertEquals(1, pm.getCurrentIndex());
        // Removing the playing song A from [B, A] plays the song after it, which wraps to B, and
        // playback continues.
        pm.removeFromQueue(songs.get(0));
        PlayerFixture.settle();
        assertEquals(songs.get(1), pm.getCurrentMusic());
        assertTrue(pm.isPlaying());
        // Removing the last entry empties the queue and stops playback.
        pm.removeAt(0);
        PlayerFixture.settle();
        assertEquals(0, pm.getQueueSize());
        assertFalse(pm.isPlaying());
    }
}
