/*
 * Plain holder for one tempo and pitch preset with its id, name and mode. A default-built instance
 * starts at 0.5 for both values.
 */
package com.prisario.music.entity;

/**
 * One tone/tempo preset. Tempo and pitch are fractions 0..1 where 0.5 is normal speed/pitch.
 * Id 1 is the unsaved custom preset, 2..13 the built-ins and anything above 13 a saved one.
 */
public class TempoEffect {
    private int id;
    private String name;
    /**
     * 0.5 is the middle of the 0..1 range, so a default-built preset leaves the speed unchanged.
     */
    private float tempo = 0.5f;
    /**
     * Same midpoint rule as tempo: 0.5 leaves the pitch unchanged.
     */
    private float pitch = 0.5f;
    private int mode;

    public TempoEffect() {
    }

    public TempoEffect(int id, String name, float tempo, float pitch, int mode) {
        this.id = id;
        this.name = name;
        this.tempo = tempo;
        this.pitch = pitch;
        this.mode = mode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getTempo() {
        return tempo;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
