/*
 * Maps preset numbers to tempo/pitch pairs from a fixed table and keeps a process-wide list of
 * TempoListener objects. addTempoListener immediately sends the EqualizerManager's current tempo
 * state to the new listener. After that, the listener receives every notify call until it is
 * removed.
 */
package audio;

import android.content.Context;

import com.prisario.music.entity.TempoEffect;

import java.util.concurrent.CopyOnWriteArrayList;

import app.equalizer.EqualizerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Built-in tone presets and the registry of tempo listeners.
 */
public class EffectPresets {

    public interface TempoListener {
        void onTempoChanged(boolean enabled, float tempo, float pitch);
    }

    // {tempo, pitch} of presets 1..13 (1 normal, 2..13 the built-in list); 0.5 is normal.
    private static final float[][] TABLE = {
            {0.5f, 0.5f}, {0.4f, 0.5f}, {0.6f, 0.5f}, {0.3f, 0.5f},
            {0.5f, 0.35f}, {0.5f, 0.25f}, {0.7f, 0.5f}, {0.4f, 0.4f},
            {0.5f, 0.65f}, {0.5f, 0.75f}, {0.6f, 0.6f}, {0.65f, 0.8f},
            {0.3f, 0.35f}};

    /**
     * Copy-on-write lets notify iterate while a listener adds or removes itself inside its
     * callback, without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<TempoListener> listeners = new CopyOnWriteArrayList<>();

    public static TempoEffect getPreset(Context context, int index) {
        // The index is clamped to the table. Index 0 or below uses row 0, and index 20 uses row 12
        // ({0.3, 0.35}), but the returned effect keeps the original index.
        int i = Math.max(1, Math.min(TABLE.length, index)) - 1;
        String[] names = context.getResources().getStringArray(R.array.tempo_preset_names);
        // If the name array is shorter than the table, the index number itself becomes the name.
        String name = i < names.length ? names[i] : String.valueOf(index);
        return new TempoEffect(index, name, TABLE[i][0], TABLE[i][1], 0);
    }

    public static void addTempoListener(TempoListener listener) {
        // Registering the same listener twice keeps one entry, but the immediate callback below
        // still fires again.
        listeners.addIfAbsent(listener);
        EqualizerManager manager = EqualizerManager.getInstance();
        TempoEffect effect = manager.getTempoEffect();
        // Reports enabled only when both the manager's master switch and the tempo selection are
        // on.
        listener.onTempoChanged(manager.isEnabled() && manager.isTempoSelected(), effect.getTempo(), effect.getPitch());
    }

    public static void removeTempoListener(TempoListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by EqualizerManager on the main thread after every tempo change.
     */
    public static void notify(boolean enabled, float tempo, float pitch) {
        for (TempoListener listener : listeners) {
            listener.onTempoChanged(enabled, tempo, pitch);
        }
    }
}
