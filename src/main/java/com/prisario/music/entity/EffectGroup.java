/*
 * Holds one complete sound-effect setup: an enabled flag and a value for each effect, plus
 * optional EqualizerEffect and TempoEffect parts. It passes between components as a Parcelable.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so a change
 * on one side must be mirrored on the other, or every later field is read shifted. The two nested
 * effects are written behind a presence flag, so a null equalizer or tone comes back as null.
 * Getters and setters expose the fields directly, with no copying or range checks.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A whole sound-effect setup applied at once by EqualizerManager.setEffectGroup. Built-in groups
 * use ids -1..-6 with a title/icon resource; user groups carry a name. Levels of -1 mean "leave as
 * it is".
 */
public class EffectGroup implements Parcelable {
    private int id;
    private String name;
    private int titleRes;
    private int iconRes;
    private boolean equalizerEnabled;
    private EqualizerEffect equalizer;
    /**
     * Defaults to -1 like the level fields below, so a new group leaves strength untouched.
     */
    private int strength = -1;
    private boolean rotateEnabled;
    private float rotateSpeed;
    private boolean echoEnabled;
    private float echoLevel;
    private boolean balanceEnabled;
    /**
     * Balance and pitch start at 0.5 rather than 0, and a new group keeps that value through a
     * round trip.
     */
    private float balance = 0.5f;
    private boolean pitchEnabled;
    private float pitch = 0.5f;
    private boolean toneEnabled;
    private TempoEffect tone;
    private boolean loudnessEnabled;
    private int reverbIndex = -1;
    private int bassLevel = -1;
    private int virtualizerLevel = -1;
    private int loudnessLevel = -1;
    private int trebleLevel = -1;
    private boolean soundChangerEnabled;
    /** Rows chosen on the limit page: compress, auto-wah, distortion, phaser, chorus. */
    private int[] soundChanger = new int[5];

    public EffectGroup() {
    }

    /**
     * Reads back what writeToParcel wrote, field for field and in the same order, starting from
     * the field initializers.
     */
    protected EffectGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
        titleRes = in.readInt();
        iconRes = in.readInt();
        equalizerEnabled = in.readInt() != 0;
        // Presence flag: 0 means the group had no equalizer, and the field stays null.
        if (in.readInt() != 0) {
            int eqId = in.readInt();
            int eqType = in.readInt();
            String eqName = in.readString();
            // Sized to BAND_COUNT to match the array that getValues writes, because readFloatArray
            // needs the stored length to equal the target's length.
            float[] values = new float[EqualizerEffect.BAND_COUNT];
            in.readFloatArray(values);
            // Only id, type, name and band gains come back. The local name is not in the stream,
            // so getTitle on the restored preset falls back to name.
            equalizer = new EqualizerEffect(eqId, eqType, eqName, values);
        }
        strength = in.readInt();
        rotateEnabled = in.readInt() != 0;
        rotateSpeed = in.readFloat();
        echoEnabled = in.readInt() != 0;
        echoLevel = in.readFloat();
        balanceEnabled = in.readInt() != 0;
        balance = in.readFloat();
        pitchEnabled = in.readInt() != 0;
        pitch = in.readFloat();
        toneEnabled = in.readInt() != 0;
        if (in.readInt() != 0) {
            // Java evaluates arguments left to right, so these reads consume id, name, tempo,
            // pitch and mode in the order writeToParcel wrote them.
            tone = new TempoEffect(in.readInt(), in.readString(), in.readFloat(), in.readFloat(), in.readInt());
        }
        loudnessEnabled = in.readInt() != 0;
        reverbIndex = in.readInt();
        bassLevel = in.readInt();
        virtualizerLevel = in.readInt();
        loudnessLevel = in.readInt();
        trebleLevel = in.readInt();
        soundChangerEnabled = in.readInt() != 0;
        // Reads into the existing five-slot array, so the array written must hold exactly five
        // entries.
        in.readIntArray(soundChanger);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(titleRes);
        dest.writeInt(iconRes);
        dest.writeInt(equalizerEnabled ? 1 : 0);
        // Presence flag that the constructor checks before reading the equalizer fields.
        dest.writeInt(equalizer != null ? 1 : 0);
        if (equalizer != null) {
            dest.writeInt(equalizer.getId());
            dest.writeInt(equalizer.getType());
            // name is a public field read directly. The other equalizer values come through
            // getters, and getValues always yields BAND_COUNT floats.
            dest.writeString(equalizer.name);
            dest.writeFloatArray(equalizer.getValues());
        }
        dest.writeInt(strength);
        dest.writeInt(rotateEnabled ? 1 : 0);
        dest.writeFloat(rotateSpeed);
        dest.writeInt(echoEnabled ? 1 : 0);
        dest.writeFloat(echoLevel);
        dest.writeInt(balanceEnabled ? 1 : 0);
        dest.writeFloat(balance);
        dest.writeInt(pitchEnabled ? 1 : 0);
        dest.writeFloat(pitch);
        dest.writeInt(toneEnabled ? 1 : 0);
        // Same presence-flag scheme as the equalizer: 1 is followed by the five tone fields, 0 by
        // nothing.
        dest.writeInt(tone != null ? 1 : 0);
        if (tone != null) {
            dest.writeInt(tone.getId());
            dest.writeString(tone.getName());
            dest.writeFloat(tone.getTempo());
            dest.writeFloat(tone.getPitch());
            dest.writeInt(tone.getMode());
        }
        dest.writeInt(loudnessEnabled ? 1 : 0);
        dest.writeInt(reverbIndex);
        dest.writeInt(bassLevel);
        dest.writeInt(virtualizerLevel);
        dest.writeInt(loudnessLevel);
        dest.writeInt(trebleLevel);
        dest.writeInt(soundChangerEnabled ? 1 : 0);
        // Written with a length prefix, which the reading side checks against its five slots.
        dest.writeIntArray(soundChanger);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EffectGroup> CREATOR = new Creator<EffectGroup>() {
        @Override
        public EffectGroup createFromParcel(Parcel in) {
            return new EffectGroup(in);
        }

        @Override
        public EffectGroup[] newArray(int size) {
            return new EffectGroup[size];
        }
    };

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

    public int getTitleRes() {
        return titleRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public boolean isEqualizerEnabled() {
        return equalizerEnabled;
    }

    public void setEqualizerEnabled(boolean equalizerEnabled) {
        this.equalizerEnabled = equalizerEnabled;
    }

    public EqualizerEffect getEqualizer() {
        return equalizer;
    }

    public void setEqualizer(EqualizerEffect equalizer) {
        this.equalizer = equalizer;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    public float getRotateSpeed() {
        return rotateSpeed;
    }

    public void setRotateSpeed(float rotateSpeed) {
        this.rotateSpeed = rotateSpeed;
    }

    public boolean isEchoEnabled() {
        return echoEnabled;
    }

    public void setEchoEnabled(boolean echoEnabled) {
        this.echoEnabled = echoEnabled;
    }

    public float getEchoLevel() {
        return echoLevel;
    }

    public void setEchoLevel(float echoLevel) {
        this.echoLevel = echoLevel;
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean balanceEnabled) {
        this.balanceEnabled = balanceEnabled;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public boolean isPitchEnabled() {
        return pitchEnabled;
    }

    public void setPitchEnabled(boolean pitchEnabled) {
        this.pitchEnabled = pitchEnabled;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public boolean isToneEnabled() {
        return toneEnabled;
    }

    public void setToneEnabled(boolean toneEnabled) {
        this.toneEnabled = toneEnabled;
    }

    public TempoEffect getTone() {
        return tone;
    }

    public void setTone(TempoEffect tone) {
        this.tone = tone;
    }

    public boolean isLoudnessEnabled() {
        return loudnessEnabled;
    }

    public void setLoudnessEnabled(boolean loudnessEnabled) {
        this.loudnessEnabled = loudnessEnabled;
    }

    public int getReverbIndex() {
        return reverbIndex;
    }

    public void setReverbIndex(int reverbIndex) {
        this.reverbIndex = reverbIndex;
    }

    public int getBassLevel() {
        return bassLevel;
    }

    public void setBassLevel(int bassLevel) {
        this.bassLevel = bassLevel;
    }

    public int getVirtualizerLevel() {
        return virtualizerLevel;
    }

    public void setVirtualizerLevel(int virtualizerLevel) {
        this.virtualizerLevel = virtualizerLevel;
    }

    public int getLoudnessLevel() {
        return loudnessLevel;
    }

    public void setLoudnessLevel(int loudnessLevel) {
        this.loudnessLevel = loudnessLevel;
    }

    public int getTrebleLevel() {
        return trebleLevel;
    }

    public void setTrebleLevel(int trebleLevel) {
        this.trebleLevel = trebleLevel;
    }

    public boolean isSoundChangerEnabled() {
        return soundChangerEnabled;
    }

    public void setSoundChangerEnabled(boolean soundChangerEnabled) {
        this.soundChangerEnabled = soundChangerEnabled;
    }

    /**
     * Returns the live array, so a caller's changes alter this group.
     */
    public int[] getSoundChanger() {
        return soundChanger;
    }

    public void setSoundChanger(int[] soundChanger) {
        // Keeps the caller's array by reference. Parcel round trips require it to hold five
        // entries.
        this.soundChanger = soundChanger;
    }
}
