/*
 * Listens for headset and Bluetooth broadcasts on the application context and starts or pauses
 * playback through PlayerManager, as PlayerPreferences allow. refresh builds the filter from the
 * current settings and replaces any earlier registration, so it has to run again after those
 * settings change. onReceive checks the settings again on every broadcast, so an action that is
 * registered but switched off does nothing.
 */
package com.prisario.music.model.player.module;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import app.config.PlayerPreferences;

import player.PlayerManager;

import util.AppContext;

/**
 * Wired-headset and Bluetooth reactions: play on plug-in, pause when audio becomes noisy,
 * start/stop on Bluetooth connect/disconnect, as the settings allow.
 */
public class HeadsetPlugController {
    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile HeadsetPlugController instance;

    private final Context context;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerPreferences prefs = PlayerPreferences.getInstance();
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Headset plug is a sticky broadcast, so registering delivers the last state at
                // once. Skipping that first delivery keeps an already plugged headset from
                // starting playback on every refresh. A state of 1 is plugged in.
                if (!isInitialStickyBroadcast() && intent.getIntExtra("state", 0) == 1
                        && prefs.isHeadsetControlAllow() && prefs.isHeadsetInPlay()) {
                    PlayerManager.getInstance().play();
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                if (prefs.isHeadsetControlAllow() && prefs.isHeadsetOutStop()) {
                    PlayerManager.getInstance().pause();
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                if (prefs.isBluetoothAutoStart()) {
                    PlayerManager.getInstance().play();
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                if (prefs.isBluetoothAutoStop()) {
                    PlayerManager.getInstance().pause();
                }
            }
        }
    };

    private HeadsetPlugController() {
        // The application context lets the receiver stay registered independent of any activity.
        context = AppContext.getInstance().getApplication();
    }

    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) {
                    instance = new HeadsetPlugController();
                }
            }
        }
        return instance;
    }

    /**
     * Re-reads the settings and (re)registers the receivers they need.
     */
    public void refresh() {
        // Unregisters first, so repeated refreshes never leave the receiver registered twice. The
        // flag is needed because unregistering a receiver that is not registered throws.
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
        PlayerPreferences prefs = PlayerPreferences.getInstance();
        IntentFilter filter = new IntentFilter();
        if (prefs.isHeadsetControlAllow()) {
            if (prefs.isHeadsetInPlay()) {
                filter.addAction(Intent.ACTION_HEADSET_PLUG);
            }
            if (prefs.isHeadsetOutStop()) {
                filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            }
        }
        // From Android 12, Bluetooth connection broadcasts need BLUETOOTH_CONNECT; without it the
        // Bluetooth actions are left out of the filter.
        boolean bluetoothAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        if (bluetoothAllowed) {
            // Always heard (the receiver reads the setting), so the settings row that turns
            // auto start on works without a refresh.
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            if (prefs.isBluetoothAutoStop()) {
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            }
        }
        // With no actions to hear, the receiver stays unregistered and registered stays false.
        if (filter.countActions() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Exported so that broadcasts sent by the system reach the receiver; this flag
                // overload exists from API 33.
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            registered = true;
        }
    }
}
