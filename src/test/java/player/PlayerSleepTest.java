package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.PlayerPreferences;
import callback.SleepTimerCallback;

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
        pm.playList(songs, songs.get(0), 2);
        PlayerFixture.settle();
    }

    private void start(int minutes) throws InterruptedException {
        timer.startTimer(RuntimeEnvironment.getApplication(), minutes, TimeUnit.MINUTES, new SleepTimerCallback());
        PlayerFixture.settle();
    }

    @Test
    public void timerPausesPlaybackWhenTimeIsUp() throws Exception {
        start(1);
        assertEquals(SleepTimerManager.STATE_RUNNING, timer.getState());
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(pm.isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        PlayerFixture.settle();
        assertFalse(pm.isPlaying());
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
    }

    @Test
    public void afterCurrentSongWaitsForItsEndAndStaysOnIt() throws Exception {
        PlayerPreferences.getInstance().setTimerAfterPlay(true);
        start(1);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        PlayerFixture.settle();
        assertTrue(pm.isPlaying());
        assertEquals(SleepTimerManager.STATE_WAITING, timer.getState());
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        PlayerFixture.settle();
        assertFalse(pm.isPlaying());
        assertEquals(songs.get(0), pm.getCurrentMusic());
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
    }

    @Test
    public void turningAfterSongOffKeepsARunningTimerButDropsAWaitingStop() throws Exception {
        PlayerPreferences.getInstance().setTimerAfterPlay(true);
        start(1);
        pm.cancelPendingSleep();
        assertEquals(SleepTimerManager.STATE_RUNNING, timer.getState());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        PlayerFixture.settle();
        assertEquals(SleepTimerManager.STATE_WAITING, timer.getState());
        PlayerPreferences.getInstance().setTimerAfterPlay(false);
        pm.cancelPendingSleep();
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        PlayerFixture.settle();
        assertTrue(pm.isPlaying());
        assertEquals(songs.get(1), pm.getCurrentMusic());
    }
}
