/*
 * Builds EffectGroup sound settings. createDefault returns a new group with every effect switch
 * off; createPreset starts from that default and turns on only what one of six negative preset ids
 * needs; createAll gathers those six presets in the order -1 to -6. Any other id gets the plain
 * default with id, title and icon set to 0, so createPreset never returns null.
 */
package app.equalizer;

import android.content.Context;

import com.prisario.music.entity.EffectGroup;

import java.util.ArrayList;
import java.util.List;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import audio.EffectDescriptors;
import audio.EffectPresets;

/**
 * 预设效果工厂
 * 负责创建所有系统内置的预设效果
 */
public final class EffectGroupFactory {

    /**
     * Every on/off switch set here is false, and strength, reverb index, bass, virtualizer,
     * loudness and treble are -1. The equalizer still gets the default descriptor and the tone
     * still gets preset 1, so those values are already in place while their switches stay off. Id,
     * title and icon are not set here; createPreset sets them.
     */
    public static EffectGroup createDefault(Context context) {
        EffectGroup defEffect = new EffectGroup();
        defEffect.setEqualizerEnabled(false);
        defEffect.setEqualizer(EffectDescriptors.getDefault(context));
        defEffect.setStrength(-1);
        defEffect.setRotateEnabled(false);
        defEffect.setRotateSpeed(0f);
        defEffect.setEchoEnabled(false);
        defEffect.setEchoLevel(0f);
        defEffect.setBalanceEnabled(false);
        defEffect.setBalance(0.5f);
        defEffect.setPitchEnabled(false);
        defEffect.setPitch(0.5f);
        defEffect.setToneEnabled(false);
        defEffect.setTone(EffectPresets.getPreset(context, 1));
        defEffect.setLoudnessEnabled(false);
        defEffect.setReverbIndex(-1);
        defEffect.setBassLevel(-1);
        defEffect.setVirtualizerLevel(-1);
        defEffect.setLoudnessLevel(-1);
        defEffect.setTrebleLevel(-1);
        return defEffect;
    }

    /**
     * Preset map: -1 and -2 use the 3D equalizer curve at strength 100, and -2 also rotates at
     * speed 0.15. -3 and -4 swap in the bass or voice curve but keep strength -1 from the default.
     * -5 and -6 leave the equalizer off and enable tone preset 9 or 5.
     */
    public static EffectGroup createPreset(Context context, int preset) {
        if (preset == -1) {
            EffectGroup effect3dReverse = createDefault(context);
            effect3dReverse.setId(preset);
            effect3dReverse.setTitleRes(R.string.equalizer_effect_3d_reverse);
            effect3dReverse.setIconRes(R.drawable.vector_sound_3d_reverse);
            effect3dReverse.setEqualizerEnabled(true);
            effect3dReverse.setEqualizer(EffectDescriptors.get3d(context));
            effect3dReverse.setStrength(100);
            return effect3dReverse;
        } else if (preset == -2) {
            EffectGroup effect3dRotate = createDefault(context);
            effect3dRotate.setId(preset);
            effect3dRotate.setTitleRes(R.string.equalizer_effect_3d_rotate);
            effect3dRotate.setIconRes(R.drawable.vector_sound_3d_rotate);
            effect3dRotate.setEqualizerEnabled(true);
            effect3dRotate.setEqualizer(EffectDescriptors.get3d(context));
            effect3dRotate.setStrength(100);
            effect3dRotate.setRotateEnabled(true);
            effect3dRotate.setRotateSpeed(0.15f);
            return effect3dRotate;
        } else if (preset == -3) {
            EffectGroup effectMegaBass = createDefault(context);
            effectMegaBass.setId(preset);
            effectMegaBass.setTitleRes(R.string.equalizer_effect_mega_bass);
            effectMegaBass.setIconRes(R.drawable.vector_sound_mega_bass);
            effectMegaBass.setEqualizerEnabled(true);
            effectMegaBass.setEqualizer(EffectDescriptors.getBass(context));
            return effectMegaBass;
        } else if (preset == -4) {
            EffectGroup effectPureVoice = createDefault(context);
            effectPureVoice.setId(preset);
            effectPureVoice.setTitleRes(R.string.equalizer_effect_pure_voice);
            effectPureVoice.setIconRes(R.drawable.vector_sound_pure_voice);
            effectPureVoice.setEqualizerEnabled(true);
            effectPureVoice.setEqualizer(EffectDescriptors.getVoice(context));
            return effectPureVoice;
        } else if (preset == -5) {
            EffectGroup effectToneHigh = createDefault(context);
            effectToneHigh.setId(preset);
            effectToneHigh.setTitleRes(R.string.equalizer_effect_tone_high);
            effectToneHigh.setIconRes(R.drawable.vector_sound_tone_high);
            effectToneHigh.setToneEnabled(true);
            effectToneHigh.setTone(EffectPresets.getPreset(context, 9));
            return effectToneHigh;
        } else if (preset == -6) {
            EffectGroup effectToneLow = createDefault(context);
            effectToneLow.setId(preset);
            effectToneLow.setTitleRes(R.string.equalizer_effect_tone_low);
            effectToneLow.setIconRes(R.drawable.vector_sound_tone_low);
            effectToneLow.setToneEnabled(true);
            effectToneLow.setTone(EffectPresets.getPreset(context, 5));
            return effectToneLow;
        } else {
            // Ids of 0 and above, or below -6, land here, and the id is forced to 0 rather than
            // taken from the argument.
            EffectGroup effect = createDefault(context);
            effect.setId(0);
            effect.setTitleRes(0);
            effect.setIconRes(0);
            return effect;
        }
    }

    /**
     * Returns a new ArrayList of six groups. Each is a separately built EffectGroup object, so
     * changing one entry's fields does not change another's.
     */
    public static List<EffectGroup> createAll(Context context) {
        List<EffectGroup> effects = new ArrayList<>();
        effects.add(createPreset(context, -1));
        effects.add(createPreset(context, -2));
        effects.add(createPreset(context, -3));
        effects.add(createPreset(context, -4));
        effects.add(createPreset(context, -5));
        effects.add(createPreset(context, -6));
        return effects;
    }
}
