package event;

/**
 * Sound-effect change posted on the EventBus; the flags tell which parts changed.
 */
public class EffectGroupEvent {
    public static final int GLOBAL_ENABLED = 1;
    public static final int EQUALIZER_ENABLED = 2;
    public static final int PRESET = 4;
    public static final int BAND_LEVEL = 8;
    public static final int EFFECT_ENABLED = 16;
    public static final int TEMPO = 32;
    public static final int EQUALIZER_CHANGED = EQUALIZER_ENABLED | PRESET | BAND_LEVEL;
    public static final int ALL_CHANGED = GLOBAL_ENABLED | EQUALIZER_CHANGED | EFFECT_ENABLED | TEMPO;

    private final int flags;

    public EffectGroupEvent(int flags) {
        this.flags = flags;
    }

    public boolean isAllChanged() {
        return flags == ALL_CHANGED;
    }

    public boolean hasAny(int mask) {
        return (flags & mask) != 0;
    }

    public boolean isEqualizerChanged() {
        return hasAny(EQUALIZER_CHANGED);
    }

    public boolean isTempoChanged() {
        return hasAny(TEMPO);
    }

    public boolean isEnabledChanged() {
        return hasAny(GLOBAL_ENABLED);
    }
}
