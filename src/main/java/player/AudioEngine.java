/*
 * Wraps the system AudioManager for the music stream: volume as an index or as a 0 to 1 fraction,
 * mute, and audio focus for the player. It is a lazily created singleton bound to the application
 * context. The first addVolumeListener registers a single receiver for the platform volume-change
 * broadcast, and each broadcast calls every listener still alive; listeners are weak references,
 * pruned when collected or removed. requestFocus, abandonFocus and setSimultaneousEnabled share
 * the focus state, and turning simultaneous play off during playback asks for focus again with the
 * remembered listener.
 */
package player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.config.PlayerPreferences;

import util.AppContext;

/**
 * Music stream volume and audio focus. Volume listeners are held weakly and called on the main
 * thread when the system volume changes.
 */
public class AudioEngine {
    /**
     * Read each time focus is requested, so a change applies on the next request.
     */
    private static final String KEY_SIMULTANEOUS = "preference_simultaneous_play";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile AudioEngine instance;

    private final Context context;
    private final AudioManager audioManager;
    private final List<WeakReference<VolumeListener>> listeners = new ArrayList<>();
    /**
     * Keeps the volume receiver from being registered more than once.
     */
    private boolean receiverRegistered;
    /**
     * Built once on API 26 and up and kept, because abandonFocus must hand the same request object
     * back to the system.
     */
    private AudioFocusRequest focusRequest;
    /**
     * Last listener passed to requestFocus; reused to re-request focus when simultaneous play is
     * switched off, and to abandon focus below API 26.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    public interface VolumeListener {
        void refreshVolume();
    }

    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Iterates over a copy taken under the lock, so a listener may add or remove itself
            // inside refreshVolume.
            for (VolumeListener listener : snapshot()) {
                listener.refreshVolume();
            }
        }
    };

    private AudioEngine() {
        context = AppContext.getInstance().getApplication();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioEngine getInstance() {
        if (instance == null) {
            synchronized (AudioEngine.class) {
                if (instance == null) {
                    instance = new AudioEngine();
                }
            }
        }
        return instance;
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public float getVolume() {
        int max = getMaxVolume();
        // Fraction of the maximum index, e.g. index 9 of maximum 15 gives 0.6. A maximum of 0 or
        // less gives 0 instead of dividing by zero.
        return max <= 0 ? 0f : getVolumeIndex() / (float) max;
    }

    public void setVolume(float fraction) {
        // Clamps to 0..1 first, then rounds: 0.5 of maximum 15 is 7.5, giving index 8; 1.3 is
        // clamped to 1 and gives 15.
        setVolumeIndex(Math.round(Math.max(0f, Math.min(1f, fraction)) * getMaxVolume()));
    }

    public int getVolumeIndex() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolumeIndex(int index) {
        // Flag 0 changes the volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
    }

    @SuppressWarnings("deprecation")
    public void setMute(boolean mute) {
        // ADJUST_MUTE and ADJUST_UNMUTE exist from API 23; older systems use the deprecated
        // setStreamMute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }

    public boolean isSimultaneousEnabled() {
        return PlayerPreferences.getInstance().getBoolean(KEY_SIMULTANEOUS, false);
    }

    /**
     * When on, the player neither requests nor yields audio focus.
     */
    public void setSimultaneousEnabled(boolean enabled) {
        PlayerPreferences.getInstance().putBoolean(KEY_SIMULTANEOUS, enabled);
        if (enabled) {
            // Focus is given up at once; from now on requestFocus returns true without asking the
            // system.
            abandonFocus();
        } else if (PlayerManager.getInstance().isPlaying() && focusListener != null) {
            requestFocus(focusListener);
        }
    }

    public void addVolumeListener(VolumeListener listener) {
        synchronized (listeners) {
            // Compares by identity, so adding the same object twice keeps a single entry.
            for (WeakReference<VolumeListener> ref : listeners) {
                if (ref.get() == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<>(listener));
        }
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            // From API 33 a runtime receiver takes an explicit export flag; this one receives a
            // broadcast sent from outside the app, so it is marked exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(volumeReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(volumeReceiver, filter);
            }
        }
    }

    public void removeVolumeListener(VolumeListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<VolumeListener>> it = listeners.iterator();
            while (it.hasNext()) {
                VolumeListener registered = it.next().get();
                // Also drops references whose listener was already collected.
                if (registered == null || registered == listener) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Collects the live listeners and prunes cleared references in one pass under the lock.
     */
    private List<VolumeListener> snapshot() {
        List<VolumeListener> result = new ArrayList<>();
        synchronized (listeners) {
            Iterator<WeakReference<VolumeListener>> it = listeners.iterator();
            while (it.hasNext()) {
                VolumeListener registered = it.next().get();
                if (registered == null) {
                    it.remove();
                } else {
                    result.add(registered);
                }
            }
        }
        return result;
    }

    /**
     * Asks for music focus unless simultaneous play is on; true when playback may start.
     */
    @SuppressWarnings("deprecation")
    boolean requestFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // Stored even when no focus is requested, so switching simultaneous play off later can
        // request focus with it.
        focusListener = listener;
        if (isSimultaneousEnabled()) {
            return true;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setOnAudioFocusChangeListener(listener)
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // A delayed or failed answer both count as not granted, so the caller does not start
        // playback.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @SuppressWarnings("deprecation")
    void abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Nothing to abandon if focus was never requested on API 26 and up.
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * PlayerManager takes this at construction, so every MediaPlayer it creates uses the same
     * session id.
     */
    int generateAudioSessionId() {
        return audioManager.generateAudioSessionId();
    }
}
