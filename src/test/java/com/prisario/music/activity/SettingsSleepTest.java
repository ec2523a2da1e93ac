/*
 * Checks the sleep timer end to end: picking a time from the settings row, the play-to-end option
 * that waits for the current song, cancelling from the dialog shown while a timer runs, and the
 * drawer's sleep screen with its custom-time check. Time passes only through ShadowLooper, so
 * minutes of timer run in milliseconds. The shared SleepTimerManager is cancelled and the
 * after-timer preferences reset before each test, so every test starts with an idle timer and
 * play-to-end off.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.config.PlayerPreferences;
import app.dialog.SleepAfterDialog;
import app.dialog.SleepTimerDialog;
import player.PlayerManager;
import player.SleepTimerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The sleep timer, set from the settings row (SleepTimerDialog, SleepAfterDialog) and from ActivitySleep. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSleepTest {
    private final PlayerManager player = PlayerManager.getInstance();
    private final SleepTimerManager timer = SleepTimerManager.getInstance();

    @Before
    public void setUp() {
        timer.cancelTimer();
        PlayerPreferences.getInstance().setAfterTimerOperation(0);
        PlayerPreferences.getInstance().setTimerAfterPlay(false);
    }

    @After
    public void tearDown() {
        // Cancelled again afterwards so no timer started here keeps running into the next test.
        timer.cancelTimer();
        player.pause();
        closeAll();
    }

    @Test
    public void sleepRowStartsATimerThatPausesPlayback() {
        playSong(60);
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.preference_sleep);
        // With no timer running the row opens SleepTimerDialog, and its 15-minute option starts
        // the timer at once.
        shown(settings, SleepTimerDialog.class).getView().findViewById(R.id.time_15_layout).performClick();
        idle();
        assertEquals(SleepTimerManager.STATE_RUNNING, timer.getState());
        // The row's tip shows the time left, 15:00 right after starting.
        assertEquals("15:00", text(settings, R.id.preference_sleep, R.id.c_pref_tips));
        // 901 s is the 900 s of the timer plus one, so it has fired; the 60-minute song is still
        // mid-play, so the pause can only come from the timer, and the tip is emptied.
        ShadowLooper.idleMainLooper(901, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
        assertEquals("", text(settings, R.id.preference_sleep, R.id.c_pref_tips));
    }

    @Test
    public void playToTheEndWaitsForTheSongBeforePausing() {
        PlayerPreferences.getInstance().setTimerAfterPlay(true);
        playSong(20);
        // Each song is 20 minutes; at 15 minutes the timer runs out with 5 minutes of the song
        // left, so it only waits.
        timer.startTimer(null, 15, TimeUnit.MINUTES, new callback.SleepTimerCallback());
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        assertEquals(SleepTimerManager.STATE_WAITING, timer.getState());
        assertTrue(player.isPlaying());
        // Six more minutes reach 21, past the song's end at 20, which is when playback pauses and
        // the timer returns to idle.
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertFalse(player.isPlaying());
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
    }

    @Test
    public void stopInTheRunningTimerDialogCancelsIt() {
        // With a timer already running, the row opens SleepAfterDialog instead of the picker.
        timer.startTimer(null, 30, TimeUnit.MINUTES, new callback.SleepTimerCallback());
        SettingActivity settings = open(SettingActivity.class);
        click(settings, R.id.preference_sleep);
        shown(settings, SleepAfterDialog.class).getView().findViewById(R.id.stop_tv).performClick();
        idle();
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
        assertEquals(settings.getString(R.string.sleep_timer_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerSleepScreenStartsThePickedTimerOnLeaving() {
        MainActivity main = open(MainActivity.class);
        main.openDrawer();
        click(main, R.id.slidingmenu_sleep);
        assertEquals(ActivitySleep.class.getName(), started(main));
        ActivitySleep sleep = open(ActivitySleep.class);
        click(sleep, R.id.sleep_item_30);
        // The pick is only applied on back; the duration read afterwards is the picked 30.
        sleep.onBackPressed();
        assertEquals(30, timer.getDurationMinutes());
        assertTrue(sleep.isFinishing());
    }

    @Test
    public void sleepScreenRefusesAnEmptyCustomTime() {
        ActivitySleep sleep = open(ActivitySleep.class);
        click(sleep, R.id.sleep_item_custom);
        ((EditText) sleep.findViewById(R.id.sleep_item_custom_edit)).setText("");
        sleep.onBackPressed();
        assertEquals(sleep.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(sleep.isFinishing());
        assertEquals(SleepTimerManager.STATE_IDLE, timer.getState());
    }
}
