package com.prisario.music.activity;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.config.PlayerPreferences;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** Drive mode: the reminder shown first, and the big player screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDriveModeTest {

    @After
    public void tearDown() {
        PlayerManager.getInstance().pause();
        closeAll();
    }

    @Test
    public void reminderComesFirstUntilConfirmed() {
        PlayerPreferences.getInstance().setDriveWarning(true);
        ActivityDriveMode.start(RuntimeEnvironment.getApplication());
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDriveRemind.class.getName(), next.getComponent().getClassName());
        ActivityDriveRemind remind = open(ActivityDriveRemind.class);
        click(remind, R.id.drive_warning_confirm);
        assertFalse(PlayerPreferences.getInstance().isDriveWarning());
        assertTrue(remind.isFinishing());
        assertEquals(ActivityDriveMode.class.getName(), started(remind));
    }

    @Test
    public void driveScreenShowsTheSongAndDrivesThePlayer() {
        playSong(10);
        ActivityDriveMode drive = open(ActivityDriveMode.class);
        assertEquals("Night Song", ((TextView) drive.findViewById(R.id.drive_mode_title)).getText().toString());
        assertTrue(drive.findViewById(R.id.drive_mode_play_pause).isSelected());
        assertTrue((drive.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        click(drive, R.id.drive_mode_play_pause);
        assertFalse(PlayerManager.getInstance().isPlaying());
        assertFalse(drive.findViewById(R.id.drive_mode_play_pause).isSelected());
        int loop = PlayerManager.getInstance().getPlayMode().getLoopMode();
        click(drive, R.id.drive_mode_loop);
        assertNotEquals(loop, PlayerManager.getInstance().getPlayMode().getLoopMode());
        boolean random = PlayerManager.getInstance().getPlayMode().isRandom();
        click(drive, R.id.drive_mode_random);
        assertNotEquals(random, PlayerManager.getInstance().getPlayMode().isRandom());
    }
}
