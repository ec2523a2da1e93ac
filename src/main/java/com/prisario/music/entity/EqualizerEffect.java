/*
 * Stores a preset's id, type and name, plus a fixed ten-slot array of band gains. setValues copies
 * into that array and getValues returns a copy, so no caller shares the backing array. getTitle
 * prefers an explicit local name. getDisplayName gives ids 1 to 13 a string from the preset
 * resource array.
 */
package com.prisario.music.entity;

import android.content.Context;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * One 10-band equalizer preset. Id 1 is the unsaved custom curve, 2..13 the built-in presets and
 * anything above 13 a preset saved by the user. Gains are in dB (-15..15).
 */
public class EqualizerEffect {
    public static final int BAND_COUNT = 10;

    public String name;
    private int id;
    private int type;
    private String localName;
    private final float[] values = new float[BAND_COUNT];

    public EqualizerEffect() {
    }

    public EqualizerEffect(int id, int type, String name, float[] values) {
        this.id = id;
        this.type = type;
        this.name = name;
        setValues(values);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getBandValue(int band) {
        return values[band];
    }

    public void setBandValue(int band, float value) {
        values[band] = value;
    }

    public float[] getValues() {
        return values.clone();
    }

    public void setValues(float[] values) {
        if (values != null) {
            // Null leaves the gains unchanged. A shorter array overwrites only its first bands: 6
            // values replace bands 0 to 5 and keep 6 to 9. Values past the tenth are ignored.
            System.arraycopy(values, 0, this.values, 0, Math.min(values.length, BAND_COUNT));
        }
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getTitle() {
        return localName != null ? localName : name;
    }

    public String getDisplayName(Context context) {
        if (id >= 1 && id <= 13) {
            String[] names = context.getResources().getStringArray(R.array.equalizer_preset);
            // For example, id 3 reads names[2]. A resource array shorter than the id falls back to
            // name.
            if (id - 1 < names.length) {
                return names[id - 1];
            }
        }
        return name;
    }
}
