package com.prisario.music.activity;

import static com.prisario.music.activity.SettingsUi.*;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.music.view.PreferenceItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.config.PlayerPreferences;
import app.dialog.FadeDurationDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousTipDialog;
import bluetooth.BluetoothLyricController;
import player.AudioEngine;
import player.MusicQuery;
import player.ShakeManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

/** The playback rows of the settings screen: each switch or dialog changes the saved setting and what reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PlayerPreferences prefs = PlayerPreferences.getInstance();
    private SettingActivity settings;

    @Before
    public void setUp() {
        prefs.putBoolean("gapless_playback", true);
        prefs.putBoolean("preference_bluetooth_lyric", false);
        prefs.putBoolean("preference_bluetooth_auto_start", false);
        BluetoothLyricController.getInstance().setEnabled(false);
        settings = open(SettingActivity.class);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private String tips(int row) {
        return ((TextView) settings.findViewById(row).findViewById(R.id.c_pref_tips)).getText().toString();
    }

    private String summary(int row) {
        return ((TextView) settings.findViewById(row).findViewById(R.id.c_pref_summary)).getText().toString();
    }

    @Test
    public void volumeFadeAndSwipeSwitchesSaveWhatThePlayerReads() {
        boolean fade = prefs.isVolumeFade();
        click(settings, R.id.preference_volume_fade);
        assertEquals(!fade, prefs.isVolumeFade());
        boolean swipe = prefs.getBoolean("swipe_change_songs", true);
        click(settings, R.id.preference_swipe_change_songs);
        assertEquals(!swipe, prefs.getBoolean("swipe_change_songs", true));
    }

    @Test
    public void gaplessOffBringsBackAFadeOfThreeSeconds() {
        prefs.putInt("fade_duration", 0);
        click(settings, R.id.preference_gapless_playback);
        assertFalse(prefs.getBoolean("gapless_playback", true));
        assertEquals(3000, prefs.getInt("fade_duration", 0));
        assertEquals("3 " + settings.getString(R.string.seconds), tips(R.id.preference_fade_duration));
    }

    @Test
    public void fadeDurationDialogSavesTheFadeAndTurnsGaplessOff() {
        click(settings, R.id.preference_fade_duration);
        View dialog = shown(settings, FadeDurationDialog.class).getView();
        ((SeekBar) dialog.findViewById(R.id.g1_seek_bar)).setProgress(5);
        dialog.findViewById(R.id.g1_dialog_ok).performClick();
        idle();
        assertEquals(5000, prefs.getInt("fade_duration", 0));
        assertFalse(settings.findViewById(R.id.preference_gapless_playback).findViewById(R.id.c_pref_switch).isSelected());
        assertEquals("5 " + settings.getString(R.string.seconds), tips(R.id.preference_fade_duration));
    }

    @Test
    public void shakeSwitchListensToTheAccelerometer() {
        prefs.putBoolean("preference_shake_change_music", false);
        reset(ShakeManager.class);
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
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
        com.prisario.music.view.SeekBar bar = dialog.findViewById(R.id.shake_level_seek);
        dialog.findViewById(R.id.shake_level_plus).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        idle();
        float level = (float) ((int) (0.5f * bar.getMax()) + 1) / bar.getMax();
        assertEquals(level, prefs.getShakeLevel(), 0.001f);
        assertEquals(String.valueOf((int) (1 + level * 15)), summary(R.id.preference_shake_level));
    }

    @Test
    public void simultaneousSwitchStopsAskingForFocusAndExplainsItself() {
        click(settings, R.id.preference_simultaneous_play);
        assertTrue(AudioEngine.getInstance().isSimultaneousEnabled());
        assertNotNull(shown(settings, SimultaneousTipDialog.class));
        click(settings, R.id.preference_simultaneous_play);
        assertFalse(AudioEngine.getInstance().isSimultaneousEnabled());
    }

    @Test
    public void seekStepAndSearchQueueListsSaveThePickedRow() {
        click(settings, R.id.preference_time_forward_backward);
        tapListRow(4);
        assertEquals(30000, MusicQuery.getForwardStep());
        assertEquals("30s", summary(R.id.preference_time_forward_backward));
        click(settings, R.id.preference_queue_for_searching);
        tapListRow(0);
        assertEquals(0, prefs.getQueueForSearching());
        assertEquals(settings.getString(R.string.queue_all_songs), summary(R.id.preference_queue_for_searching));
    }

    @Test
    public void bluetoothLyricsTurnOnAfterConfirmingAndOffAtOnce() {
        click(settings, R.id.preference_bluetooth_lyric);
        tapInDialog(settings.getString(R.string.confirm));
        assertTrue(prefs.getBoolean("preference_bluetooth_lyric", false));
        assertTrue(settings.findViewById(R.id.preference_bluetooth_lyric).findViewById(R.id.c_pref_switch).isSelected());
        click(settings, R.id.preference_bluetooth_lyric);
        assertFalse(prefs.getBoolean("preference_bluetooth_lyric", true));
    }

    @Test
    public void bluetoothAutoStartAsksForThePermissionThenStartsPlaybackOnConnect() {
        reset(com.prisario.music.model.player.module.HeadsetPlugController.class);
        click(settings, R.id.preference_bluetooth_auto_start);
        assertFalse(prefs.isBluetoothAutoStart());
        tapInDialog(app.getString(android.R.string.ok));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        settings.onRequestPermissionsResult(11, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{0});
        idle();
        assertTrue(prefs.isBluetoothAutoStart());
        assertTrue(Shadows.shadowOf(app).hasReceiverForIntent(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)));
    }

    @Test
    public void bluetoothAutoStartWithThePermissionWorksAtOnce() {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        reset(com.prisario.music.model.player.module.HeadsetPlugController.class);
        com.prisario.music.model.player.module.HeadsetPlugController.getInstance().refresh();
        click(settings, R.id.preference_bluetooth_auto_start);
        assertTrue(prefs.isBluetoothAutoStart());
        assertTrue(Shadows.shadowOf(app).hasReceiverForIntent(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)));
    }

    @Test
    public void keepAliveAsksToIgnoreBatteryOptimisation() {
        click(settings, R.id.preference_keep_alive_background);
        tapInDialog(settings.getString(R.string.grant_permission));
        Intent asked = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", asked.getAction());
    }

    @Test
    public void folderSwitchesSaveWhatTheLibraryReads() {
        boolean hidden = prefs.getBoolean("show_hidden_folders", true);
        click(settings, R.id.preference_show_hidden_folders);
        assertEquals(!hidden, prefs.getBoolean("show_hidden_folders", true));
        boolean tree = prefs.getBoolean("show_directory", true);
        click(settings, R.id.preference_show_directory);
        assertEquals(!tree, prefs.getBoolean("show_directory", true));
    }
}
