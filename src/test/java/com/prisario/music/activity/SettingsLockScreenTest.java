package com.prisario.music.activity;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

import app.config.PlayerPreferences;
import app.dialog.LockScreenQueueDialog;
import player.PlaybackService;
import player.PlayerManager;
import player.SleepTimerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The lock-screen player: shown when the screen goes off, its controls, queue and menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayerManager player = PlayerManager.getInstance();

    @Before
    public void setUp() {
        PlayerPreferences.getInstance().setLockScreen(true);
        playSong(10);
    }

    @After
    public void tearDown() {
        player.pause();
        closeAll();
    }

    @Test
    public void screenOffWhilePlayingShowsTheLockScreenWhenTheSettingIsOn() {
        Robolectric.buildService(PlaybackService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent shown = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), shown.getComponent().getClassName());
        PlayerPreferences.getInstance().setLockScreen(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockScreenShowsOverTheKeyguardAndPlaysFromItsQueue() {
        LockActivity lock = open(LockActivity.class);
        assertTrue(Shadows.shadowOf(lock).getShowWhenLocked());
        assertEquals("Night Song", ((TextView) lock.findViewById(R.id.lock_title)).getText().toString());
        click(lock, R.id.lock_play_pause);
        assertFalse(player.isPlaying());
        click(lock, R.id.lock_queue);
        View dialog = shown(lock, LockScreenQueueDialog.class).getView();
        TextView count = dialog.findViewById(R.id.dialog_count);
        assertEquals("(1/2)", count.getText().toString());
        list(dialog, R.id.dialog_recycler).getChildAt(1).performClick();
        idle();
        assertEquals(1, player.getCurrentIndex());
        assertEquals("(2/2)", count.getText().toString());
        assertEquals("Day Song", ((TextView) lock.findViewById(R.id.lock_title)).getText().toString());
    }

    private void menu(LockActivity lock, int item) {
        click(lock, R.id.lock_more);
        View menu = Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        byText(menu, lock.getString(item)).performClick();
        idle();
    }

    @Test
    public void lockMenuTurnsTheLockScreenOff() {
        LockActivity lock = open(LockActivity.class);
        menu(lock, R.string.lock_dialog_title);
        tapInDialog(lock.getString(R.string.ok).toUpperCase());
        assertFalse(PlayerPreferences.getInstance().isLockScreen());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockMenuQuitStopsPlaybackAndTheTimerAndEndsTheApp() throws InterruptedException {
        SleepTimerManager.getInstance().startTimer(app, 30, TimeUnit.MINUTES, null);
        LockActivity lock = open(LockActivity.class);
        menu(lock, R.string.adv_quit);
        tapInDialog(app.getString(android.R.string.ok));
        for (int i = 0; i < 50 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(player.isPlaying());
        assertEquals(SleepTimerManager.STATE_IDLE, SleepTimerManager.getInstance().getState());
        assertTrue(lock.isFinishing());
    }
}
