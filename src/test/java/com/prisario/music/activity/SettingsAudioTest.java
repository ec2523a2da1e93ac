/*
 * Robolectric tests for the playback, Bluetooth, background and folder rows of the settings
 * screen, each confirming that a click or dialog writes the preference and that the part reading
 * it reacts (player volume, sensor listener, audio engine, broadcast receivers, started intents).
 * Screens are opened and closed through the SettingsUi helpers (open, click, shown, text,
 * tapListRow, tapInDialog, idle, closeAll). setUp fixes the gapless, Bluetooth auto-start and
 * Bluetooth lyric state before the settings screen is built, so every test starts from the same
 * toggles, and tearDown closes every opened screen.
 */
package com.prisario.music.activity;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.player.module.HeadsetPlugController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import app.config.PlayerPreferences;
import app.dialog.FadeDurationDialog;
import app.dialog.ReplayGainPreampDialog;
import app.dialog.ResumePlayDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;
import bluetooth.BluetoothLyricController;
import data.EffectManager;
import player.AudioEngine;
import player.MusicQuery;
import player.PlayerManager;
import player.ShakeManager;
import sound.effect.virtrualizer.equalizer.musicplayer.FakeMediaStore;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import sound.effect.virtrualizer.equalizer.musicplayer.Singletons;

/** The playback and folder rows of the settings screen: each changes the saved setting and what reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayerPreferences prefs = PlayerPreferences.getInstance();
    /**
     * Broadcast used to test whether a receiver for Bluetooth ACL connections is registered after
     * auto-start is turned on.
     */
    private final Intent connected = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED);
    private SettingActivity settings;

    @Before
    public void setUp() {
        // These values are written before open, since the screen reads them while it builds its
        // rows.
        prefs.putBoolean("gapless_playback", true);
        prefs.putBoolean("preference_bluetooth_auto_start", false);
        BluetoothLyricController.getInstance().setEnabled(false);
        reset(HeadsetPlugController.class);
        settings = open(SettingActivity.class);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void switchesSaveUnderTheKeysTheirReadersUse() {
        int[] rows = {R.id.preference_volume_fade, R.id.preference_swipe_change_songs,
                R.id.preference_show_hidden_folders, R.id.preference_show_directory};
        String[] keys = {"preference_volume_fade", "swipe_change_songs", "show_hidden_folders", "show_directory"};
        // Each row's selected state is taken as the old value; after one click the saved key must
        // hold its opposite. The old value is also passed as the default, so a key that was never
        // written fails the check.
        for (int i = 0; i < rows.length; i++) {
            boolean on = settings.findViewById(rows[i]).isSelected();
            click(settings, rows[i]);
            assertEquals(keys[i], !on, prefs.getBoolean(keys[i], on));
        }
        // isVolumeFade must agree with the raw "preference_volume_fade" key after the switch loop
        // above.
        assertEquals(prefs.getBoolean(keys[0], false), prefs.isVolumeFade());
    }

    @Test
    public void gaplessOffBringsBackAFadeOfThreeSeconds() {
        // With the fade set to 0 and gapless on from setUp, turning gapless off must save 3000 ms
        // and show "3" plus the seconds unit in the row's tips.
        prefs.putInt("fade_duration", 0);
        click(settings, R.id.preference_gapless_playback);
        assertFalse(prefs.getBoolean("gapless_playback", true));
        assertEquals(3000, prefs.getInt("fade_duration", 0));
        assertEquals("3 " + settings.getString(R.string.seconds), text(settings, R.id.preference_fade_duration, R.id.c_pref_tips));
    }

    @Test
    public void fadeDurationDialogSavesTheFadeAndTurnsGaplessOff() {
        click(settings, R.id.preference_fade_duration);
        View dialog = shown(settings, FadeDurationDialog.class).getView();
        ((SeekBar) dialog.findViewById(R.id.g1_seek_bar)).setProgress(5);
        dialog.findViewById(R.id.g1_dialog_ok).performClick();
        idle();
        assertEquals(5000, prefs.getInt("fade_duration", 0));
        assertFalse(settings.findViewById(R.id.preference_gapless_playback).isSelected());
        assertEquals("5 " + settings.getString(R.string.seconds), text(settings, R.id.preference_fade_duration, R.id.c_pref_tips));
    }

    @Test
    public void shakeSwitchListensToTheAccelerometer() {
        prefs.putBoolean("preference_shake_change_music", false);
        reset(ShakeManager.class);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager gets an accelerometer first; the switch must register
        // ShakeManager as its listener when on and remove it when off.
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        click(settings, R.id.preference_shake_change_music);
        assertTrue(prefs.isShakeChangeMusic());
        assertTrue(Shadows.shadowOf(sensors).hasListener(ShakeManager.getInstance()));
        click(settings, R.id.preference_shake_change_music);
        assertFalse(Shadows.shadowOf(sensors).hasListener(ShakeManager.getInstance()));
    }

    @Test
    public void shakeLevelDialogSavesTheLevelAndTheRowShowsIt() {
        prefs.setShakeLevel(0.5f);
        click(settings, R.id.preference_shake_level);
        View dialog = shown(settings, ShakeLevelDialog.class).getView();
        int max = ((com.prisario.music.view.SeekBar) dialog.findViewById(R.id.shake_level_seek)).getMax();
        dialog.findViewById(R.id.shake_level_plus).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        // One tap on plus raises the stored level by one step of the seek bar: for example, with
        // max 100, (int)(0.5*100)+1 = 51 gives 0.51, and the summary shows (int)(1 + 0.51*15) = 8.
        float level = (float) ((int) (0.5f * max) + 1) / max;
        assertEquals(level, prefs.getShakeLevel(), 0.001f);
        assertEquals(String.valueOf((int) (1 + level * 15)), text(settings, R.id.preference_shake_level, R.id.c_pref_summary));
    }

    @Test
    public void shakeRowAndDialogShowTheSameNumber() {
        prefs.setShakeLevel(0.7f);
        // The screen is rebuilt after setting 0.7 so the row reads the new level; the row summary
        // and the dialog's number must then show the same text.
        settings = (SettingActivity) again(settings, true);
        click(settings, R.id.preference_shake_level);
        View dialog = shown(settings, ShakeLevelDialog.class).getView();
        assertEquals(text(settings, R.id.preference_shake_level, R.id.c_pref_summary),
                ((android.widget.TextView) dialog.findViewById(R.id.shake_level_number)).getText().toString());
    }

    @Test
    public void simultaneousSwitchStopsAskingForFocusAndExplainsItself() {
        // Turning simultaneous play on must enable it in AudioEngine and show
        // SimultaneousTipDialog; the second click only turns it off, with no dialog checked.
        click(settings, R.id.preference_simultaneous_play);
        assertTrue(AudioEngine.getInstance().isSimultaneousEnabled());
        assertNotNull(shown(settings, SimultaneousTipDialog.class));
        click(settings, R.id.preference_simultaneous_play);
        assertFalse(AudioEngine.getInstance().isSimultaneousEnabled());
    }

    @Test
    public void seekStepAndSearchQueueListsSaveThePickedRow() {
        click(settings, R.id.preference_time_forward_backward);
        // Row 4 of the seek-step list is 30000 ms, shown as "30s"; row 0 of the search-queue list
        // saves 0, shown as the all-songs text.
        tapListRow(4);
        assertEquals(30000, MusicQuery.getForwardStep());
        assertEquals("30s", text(settings, R.id.preference_time_forward_backward, R.id.c_pref_summary));
        click(settings, R.id.preference_queue_for_searching);
        tapListRow(0);
        assertEquals(0, prefs.getQueueForSearching());
        assertEquals(settings.getString(R.string.queue_all_songs), text(settings, R.id.preference_queue_for_searching, R.id.c_pref_summary));
    }

    @Test
    public void bluetoothLyricsTurnOnAfterConfirmingAndOffAtOnce() {
        // Turning Bluetooth lyrics on only happens after the confirm button in the dialog; turning
        // them off needs no dialog.
        click(settings, R.id.preference_bluetooth_lyric);
        tapInDialog(settings.getString(R.string.confirm));
        assertTrue(prefs.getBoolean("preference_bluetooth_lyric", false));
        assertTrue(settings.findViewById(R.id.preference_bluetooth_lyric).isSelected());
        click(settings, R.id.preference_bluetooth_lyric);
        assertFalse(prefs.getBoolean("preference_bluetooth_lyric", true));
    }

    @Test
    public void bluetoothAutoStartAsksForThePermissionThenListensForConnections() {
        // Without BLUETOOTH_CONNECT the click only opens an explanation, so auto-start stays off;
        // after OK the test grants the permission and calls onRequestPermissionsResult itself,
        // where 0 is PERMISSION_GRANTED.
        click(settings, R.id.preference_bluetooth_auto_start);
        assertFalse(prefs.isBluetoothAutoStart());
        tapInDialog(app.getString(android.R.string.ok));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        settings.onRequestPermissionsResult(11, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{0});
        idle();
        assertTrue(prefs.isBluetoothAutoStart());
        assertTrue(Shadows.shadowOf(app).hasReceiverForIntent(connected));
    }

    @Test
    public void bluetoothAutoStartWithThePermissionWorksAtOnce() {
        // Here the permission is granted and HeadsetPlugController refreshed before the click, so
        // the row turns on at once and the connection receiver is registered with no dialog.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        HeadsetPlugController.getInstance().refresh();
        click(settings, R.id.preference_bluetooth_auto_start);
        assertTrue(prefs.isBluetoothAutoStart());
        assertTrue(Shadows.shadowOf(app).hasReceiverForIntent(connected));
    }

    /**
     * Reads PlayerManager's private "player" field through reflection and returns the left volume
     * that Robolectric's MediaPlayer shadow recorded; it throws if the field is missing or does
     * not hold a MediaPlayer.
     */
    private static float volume() throws Exception {
        Field player = PlayerManager.class.getDeclaredField("player");
        player.setAccessible(true);
        return Shadows.shadowOf((MediaPlayer) player.get(PlayerManager.getInstance())).getLeftVolume();
    }

    @Test
    public void replayGainPreampRowSetsThePlayersVolume() throws Exception {
        // A song must be playing so the player has a volume to measure before and after the
        // dialog.
        playSong(10);
        float full = volume();
        click(settings, R.id.preference_replay_gain_preamp);
        View dialog = shown(settings, ReplayGainPreampDialog.class).getView();
        ((com.prisario.music.view.SeekBar) dialog.findViewById(R.id.without_tag_seek)).setProgress(0);
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(-15f, prefs.getFloat("preamp_without_tag", 0f), 0.01f);
        assertEquals(full * 0.178f, volume(), 0.01f);
        PlayerManager.getInstance().pause();
    }

    @Test
    public void resumeDialogAtStartPlaysTheRestoredSongAndCanBeTurnedOff() throws Exception {
        // A one-song library is synced and its order saved, Singletons.reset runs before
        // MainActivity opens, and Singletons.restoredPlayer runs after it, which is the state in
        // which the resume dialog must appear.
        LibraryFixture.synced(FakeMediaStore.song(1, "Morning Light", "Anna Vale", "Sunrise", 10));
        EffectManager.getInstance().saveMusicOrder(EffectManager.getInstance().getMusics(new MusicSet(-1)), -9);
        Singletons.reset();
        MainActivity main = open(MainActivity.class);
        Singletons.restoredPlayer();
        View dialog = shown(main, ResumePlayDialog.class).getView();
        // Clicking the dialog's extra layout before OK must both start the restored song and save
        // "resume_play_dialog" as false.
        dialog.findViewById(R.id.dialog_extra_layout).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        assertTrue(PlayerManager.getInstance().isPlaying());
        assertEquals("Morning Light", PlayerManager.getInstance().getCurrentMusic().getTitle());
        assertFalse(PlayerPreferences.getInstance().getBoolean("resume_play_dialog", true));
        PlayerManager.getInstance().pause();
    }

    @Test
    public void keepAliveAsksToIgnoreBatteryOptimisation() {
        // After the grant button in the dialog, the next started intent must carry the
        // ignore-battery-optimisations request action.
        click(settings, R.id.preference_keep_alive_background);
        tapInDialog(settings.getString(R.string.grant_permission));
        Intent asked = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", asked.getAction());
    }
}
