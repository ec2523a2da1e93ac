/*
 * Factory of fixed ten-band equalizer curves. Each call wraps a curve in a new EqualizerEffect
 * with a localized name and the constructor arguments 1, 1.
 */
package audio;

import android.content.Context;

import com.prisario.music.entity.EqualizerEffect;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Band curves (dB, bands 31 Hz .. 16 kHz) used by the built-in effect groups. Each call returns a
 * new object.
 */
public class EffectDescriptors {

    public static EqualizerEffect getDefault(Context context) {
        return new EqualizerEffect(1, 1, context.getString(R.string.equalizer_effect_default),
                new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    public static EqualizerEffect get3d(Context context) {
        // Symmetric curve: up to 6 dB at both ends and flat in the two middle bands.
        return new EqualizerEffect(1, 1, context.getString(R.string.equalizer_effect_3d_reverse),
                new float[]{6, 5, 3, 1, 0, 0, 1, 3, 5, 6});
    }

    public static EqualizerEffect getBass(Context context) {
        // Boost falls from 10 dB in the lowest band to 0 by the sixth band; the upper bands stay
        // flat.
        return new EqualizerEffect(1, 1, context.getString(R.string.equalizer_effect_mega_bass),
                new float[]{10, 9, 7, 4, 1, 0, 0, 0, 0, 0});
    }

    public static EqualizerEffect getVoice(Context context) {
        // Cuts the low bands by up to 6 dB and lifts the middle, peaking at 6 dB in the seventh
        // band.
        return new EqualizerEffect(1, 1, context.getString(R.string.equalizer_effect_pure_voice),
                new float[]{-6, -5, -3, -1, 1, 4, 6, 5, 2, 0});
    }
}
