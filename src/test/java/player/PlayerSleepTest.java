/*
 * Robolectric tests that set the sleep timer by clicking rows on the sleep screen, as a user
 * would. They then advance the main looper's clock and check the timer state (running, waiting or
 * idle) and whether playback paused or the playback service stopped. Each test begins with the
 * fixture library playing from its first song.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.PlayerPreferences;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class PlayerSleepTest {
    private List<Music> songs;
    private PlayerManager pm;
    private SleepTimerManager timer;

    @Before
    public void setUp() throws Exception {
        songs = PlayerFixture.library();
        pm = PlayerManager.getInstance();
        timer = SleepTimerManager.getInstance();
        // Playback must already be running so the timer has something to stop.
        pm.playList(songs, songs.get(0), 2);
        PlayerFixture.settle();
    }

    /** Opens the sleep screen, clicks the given rows and leaves it with back, as a user does. */
    private void onSleepScreen(int... rows) throws InterruptedException {
        // setup() brings a fresh sleep screen to the resumed state on every call.
        ActivitySleep activity = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        for (int row : rows) {
            activity.findViewById(row).performClick();
        }
        // The screen is left with back, and settle then lets posted work finish before the test
        // checks any state.
        activity.onBackPressed();
        PlayerFixture.settle();
    }

    private static void pass(int seconds) throws InterruptedException {
        // Advances the main looper's clock by this many seconds, running whatever was scheduled
        // within that span.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        PlayerFixture.settle();
    }

    @Test
    public void timerPausesPlaybackWhenTimeIsUp() throws Exception {
        onSleepScreen(R.id.sleep_item_10);
        assertEquals(SleepTimerManager.STATE_RUNNING, timer.getState());
        assertEquals(10, timer.getDurationMinutes());
        // 599 s is one second short of the 10-minute mark, so music still plays; two more seconds
        // cross it.
        pass(599);
        assertTrue(pm.isPlaying());
        pass(2);
        assertFalse(pm.isPlaying());
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
    }

    @Test
    public void afterCurrentSongWaitsForItsEndAndStaysOnIt() throws Exception {
        // With this operation chosen, the timer passing 10 minutes does not stop playback. The
        // timer waits, and the next 180 s let the current song end, leaving the player paused on
        // that same song.
        onSleepScreen(R.id.sleep_item_operation_2, R.id.sleep_item_10);
        pass(601);
        assertTrue(pm.isPlaying());
        assertEquals(SleepTimerManager.STATE_WAITING, timer.getState());
        Music last = pm.getCurrentMusic();
        pass(180);
        assertFalse(pm.isPlaying());
        assertEquals(last, pm.getCurrentMusic());
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
    }

    @Test
    public void turningAfterSongOffKeepsARunningTimerButDropsAWaitingStop() throws Exception {
        onSleepScreen(R.id.sleep_item_operation_2, R.id.sleep_item_10);
        // Two clicks toggle the option off and back on, and an already running timer must survive
        // that.
        onSleepScreen(R.id.sleep_item_operation_2, R.id.sleep_item_operation_2);
        assertEquals(SleepTimerManager.STATE_RUNNING, timer.getState());
        pass(601);
        assertEquals(SleepTimerManager.STATE_WAITING, timer.getState());
        // Turning the option off while the timer waits cancels the pending stop, so playback goes
        // on past the song's end.
        onSleepScreen(R.id.sleep_item_operation_2);
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
        pass(180);
        assertTrue(pm.isPlaying());
    }

    @Test
    public void exitChoiceStopsThePlaybackService() throws Exception {
        // Operation 1 is the exit choice, so when the time is up the playback service itself is
        // stopped.
        PlayerPreferences.getInstance().setAfterTimerOperation(1);
        onSleepScreen(R.id.sleep_item_10);
        pass(601);
        assertFalse(pm.isPlaying());
        // Robolectric records stopped services, so the intent names the service that was stopped.
        Intent stopped = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PlaybackService.class.getName(), stopped.getComponent().getClassName());
    }
}
