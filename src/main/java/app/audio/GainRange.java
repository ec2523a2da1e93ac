/*
 * Holds two ReplayGain preamp values, one for tagged tracks and one for untagged tracks. Each
 * value is clamped to -15..15 dB. getVolume turns the gain for a track into a linear volume
 * factor.
 */
package app.audio;

/**
 * ReplayGain preamps (dB, -15..15) for tracks with and without a ReplayGain tag.
 */
public class GainRange {
    private float withTagPreamp;
    private float withoutTagPreamp;

    public GainRange(float withTagPreamp, float withoutTagPreamp) {
        this.withTagPreamp = clamp(withTagPreamp);
        this.withoutTagPreamp = clamp(withoutTagPreamp);
    }

    /**
     * Example: 20 gives 15 and -40 gives -15.
     */
    private static float clamp(float dB) {
        return Math.max(-15f, Math.min(15f, dB));
    }

    /**
     * Returns true only when the clamped value differs, so callers can skip work when nothing
     * changed.
     */
    public boolean setWithTagPreamp(float dB) {
        float value = clamp(dB);
        if (value == withTagPreamp) {
            return false;
        }
        withTagPreamp = value;
        return true;
    }

    public boolean setWithoutTagPreamp(float dB) {
        float value = clamp(dB);
        if (value == withoutTagPreamp) {
            return false;
        }
        withoutTagPreamp = value;
        return true;
    }

    /**
     * Linear volume factor (at most 1) for a track; tagGain is null when the track has no tag.
     */
    public float getVolume(Float tagGain) {
        // Example: tag -6 dB with preamp 0 gives 10^(-6/20), about 0.50. Any positive total such
        // as +3 dB, about 1.41, is capped at 1.0, so this never boosts.
        float dB = tagGain != null ? tagGain + withTagPreamp : withoutTagPreamp;
        return (float) Math.min(1.0, Math.pow(10.0, dB / 20.0));
    }
}
