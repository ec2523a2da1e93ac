/*
 * Plays the three-song library through PlayerManager and the screens. It covers starting a song
 * from the launcher list, loop modes at the end of a song and on skips, the random button's
 * shuffle and undo, seeking, and restoring the queue after a singleton reset. setUp gives each
 * test fresh songs and a fresh manager. finishSong moves the main looper's clock past the end of
 * the current song, so completion runs without real waiting.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.playmode.PlayMode;
import app.playmode.PlayModeHelper;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerPlaybackTest {
    private List<Music> songs;
    private PlayerManager pm;

    @Before
    public void setUp() throws Exception {
        songs = PlayerFixture.library();
        pm = PlayerManager.getInstance();
    }

    private void finishSong() throws InterruptedException {
        // Idles for the remaining time plus 500 ms. For a 180000 ms song at progress 60000 that is
        // 120500 ms, enough for the completion callback to fire.
        ShadowLooper.idleMainLooper(pm.getCurrentMusic().getDuration() - pm.getProgress() + 500, TimeUnit.MILLISECONDS);
        PlayerFixture.settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tappingALibrarySongPlaysTheListFromItAndTheNextFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts whichever activity the package's launch intent names, so the test follows the
        // real entry point rather than a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Ten settle rounds give the start-up sync and list loading time to fill the recycler
        // view.
        for (int i = 0; i < 10; i++) {
            PlayerFixture.settle();
        }
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Clicks the row titled B; rows without a title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.music_item_title);
            if (title != null && "B".contentEquals(title.getText())) {
                list.getChildAt(i).performClick();
            }
        }
        PlayerFixture.settle();
        assertEquals(songs.get(1), pm.getCurrentMusic());
        assertTrue(pm.isPlaying());
        assertEquals("B", ((TextView) activity.findViewById(R.id.main_control_title)).getText().toString());
        finishSong();
        assertEquals(songs.get(2), pm.getCurrentMusic());
        assertTrue(pm.isPlaying());
        // Tapping B queued the whole list in library order, so the queue equals songs and the song
        // after B is C.
        assertEquals(songs, pm.getQueue(true));
    }

    @Test
    public void loopModesOnCompletionAndSkips() throws Exception {
        // Starts at C, the last song, so the completion checks below test what follows the end of
        // the list.
        pm.playList(songs, songs.get(2), 2);
        PlayerFixture.settle();
        pm.setPlayMode(pm.getPlayMode().withLoopMode(PlayMode.LOOP_NONE));
        finishSong();
        // With LOOP_NONE, finishing the last song stops playback and moves the current song back
        // to A; a previous from A then stays on A.
        assertFalse(pm.isPlaying());
        assertEquals(songs.get(0), pm.getCurrentMusic());
        pm.previous();
        PlayerFixture.settle();
        assertEquals(songs.get(0), pm.getCurrentMusic());

        // nextLoopMode steps from LOOP_NONE to LOOP_ALL and then to LOOP_ONE, as the two
        // assertions show.
        pm.setPlayMode(PlayModeHelper.nextLoopMode());
        assertEquals(PlayMode.LOOP_ALL, pm.getPlayMode().getLoopMode());
        // Under LOOP_ALL, previous from A wraps to C and plays, and finishing C wraps forward to
        // A.
        pm.previous();
        PlayerFixture.settle();
        assertEquals(songs.get(2), pm.getCurrentMusic());
        assertTrue(pm.isPlaying());
        finishSong();
        assertEquals(songs.get(0), pm.getCurrentMusic());

        pm.setPlayMode(PlayModeHelper.nextLoopMode());
        assertEquals(PlayMode.LOOP_ONE, pm.getPlayMode().getLoopMode());
        // LOOP_ONE restarts A when it completes, yet next still moves on to B, so the loop applies
        // only to natural ends.
        finishSong();
        assertEquals(songs.get(0), pm.getCurrentMusic());
        assertTrue(pm.isPlaying());
        pm.next();
        PlayerFixture.settle();
        assertEquals(songs.get(1), pm.getCurrentMusic());
    }

    @Test
    public void randomButtonOnThePlayScreenShufflesAroundTheCurrentSongAndRestoresOrder() throws Exception {
        pm.playList(songs, songs.get(1), 2);
        PlayerFixture.settle();
        MusicPlayActivity screen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        PlayerFixture.settle();
        screen.findViewById(R.id.control_mode_random).performClick();
        PlayerFixture.settle();
        assertTrue(pm.getPlayMode().isRandom());
        // Shuffling moves the current song B to index 0 and keeps all three songs, so playback
        // carries on without a jump.
        assertEquals(0, pm.getCurrentIndex());
        assertEquals(songs.get(1), pm.getCurrentMusic());
        assertTrue(pm.getQueue(true).containsAll(songs));
        screen.findViewById(R.id.control_next).performClick();
        PlayerFixture.settle();
        Music played = pm.getCurrentMusic();
        assertNotEquals(songs.get(1), played);
        assertEquals(played.getTitle(), ((TextView) screen.findViewById(R.id.music_play_title)).getText().toString());
        screen.findViewById(R.id.control_mode_random).performClick();
        PlayerFixture.settle();
        // Turning random off restores library order and keeps the song now playing.
        assertEquals(songs, pm.getQueue(true));
        assertEquals(played, pm.getCurrentMusic());
    }

    @Test
    public void seekMovesPlayerAndSeekByStaysInsideTheSong() throws Exception {
        pm.playList(songs, songs.get(0), 2);
        PlayerFixture.settle();
        pm.seekTo(60000, false);
        PlayerFixture.settle();
        // Progress is compared within 600 ms because the player keeps running between the seek and
        // the read.
        assertEquals(60000, pm.getProgress(), 600);
        // Seeking back 90000 ms from about 60000 is clamped at 0 instead of going negative.
        pm.seekBy(-90000, false);
        PlayerFixture.settle();
        assertEquals(0, pm.getProgress(), 600);
        pm.seekBy(15000, false);
        PlayerFixture.settle();
        assertEquals(15000, pm.getProgress(), 600);
    }

    @Test
    public void queueAndPositionAreRestoredAtStart() throws Exception {
        pm.playList(songs, songs.get(1), 2);
        PlayerFixture.settle();
        // The seek, the LOOP_ONE mode and the pause are all saved, so a new PlayerManager built
        // after resetSingletons finds them.
        pm.seekTo(42000, false);
        pm.setPlayMode(pm.getPlayMode().withLoopMode(PlayMode.LOOP_ONE));
        PlayerFixture.settle();
        pm.pause();
        PlayerFixture.settle();
        PlayerFixture.resetSingletons();
        PlayerManager fresh = PlayerManager.getInstance();
        PlayerFixture.settle();
        assertEquals(songs, fresh.getQueue(true));
        assertEquals(songs.get(1), fresh.getCurrentMusic());
        // Before play the restored progress is exactly 42000; after play it is only within 600 ms,
        // because time has moved on.
        assertEquals(42000, fresh.getProgress());
        assertEquals(PlayMode.LOOP_ONE, fresh.getPlayMode().getLoopMode());
        fresh.play();
        PlayerFixture.settle();
        assertTrue(fresh.isPlaying());
        assertEquals(42000, fresh.getProgress(), 600);
    }
}
