/*
 * Keeps every effect setting in EqualizerPrefs and turns it into Android audio effects on the
 * player's session, plus channel gains and speed/pitch set through PlayerManager. Most public
 * setters write a pref, call the matching apply method and post an EffectGroupEvent; post moves
 * the event to the main thread if needed. applyAll creates the effects lazily once the session id
 * is positive and pushes every setting. setEnabled(false) releases the effects and resets gains
 * and speed to unity. setEnabled, onPlayerPrepared and setEffectGroup are the paths that reach
 * applyAll. The main-thread handler also drives the 3D rotate animation, which changes the channel
 * gains every 50 ms.
 */
package app.equalizer;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.EffectGroup;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.entity.TempoEffect;

import org.greenrobot.eventbus.EventBus;

import audio.EffectPresets;

import data.EffectManager;

import event.EffectGroupEvent;

import player.PlayerManager;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.AppContext;
import util.LogUtils;

/**
 * All sound effects on the player's audio session: 10-band equalizer, 3D surround (virtualizer),
 * 3D rotate (panning), reverb, balance, tempo/pitch, playback rate, amplifier (loudness) and
 * compressor. State lives in EqualizerPrefs; every change posts an EffectGroupEvent on the
 * EventBus (main thread).
 */
public class EqualizerManager {
    private static final String TAG = "EqualizerManager";
    /**
     * Center frequencies in Hz of the ten app sliders; index i matches band i of EqualizerEffect
     * and is what getBandName formats.
     */
    private static final int[] BAND_FREQS = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile EqualizerManager instance;

    /**
     * Every setting is read from here on demand, so what applyAll pushes is always the stored
     * state.
     */
    private final EqualizerPrefs prefs = new EqualizerPrefs();
    /**
     * Runs the rotate animation, the re-posted events and the tempo notifications on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Lazy cache filled by getCurrentEffect from the stored id and bands; setters replace it and
     * then save it back.
     */
    private EqualizerEffect currentEffect;
    private TempoEffect tempoEffect;

    private Equalizer equalizer;
    private Virtualizer virtualizer;
    private BassBoost bassBoost;
    private LoudnessEnhancer loudness;
    private PresetReverb reverb;
    private DynamicsProcessing dynamics;
    /**
     * Set once createEffects has run for a session, so later applyAll calls reuse the effects.
     * Cleared only by releaseEffects.
     */
    private boolean effectsCreated;
    /**
     * Angle in radians fed to sin() in applyChannels; reset to 0 when rotation stops.
     */
    private float rotatePhase;

    private final Runnable rotateTick = new Runnable() {
        @Override
        public void run() {
            // When rotation or the master switch is off, the tick resets the phase, restores the
            // channel gains and does not reschedule, which ends the loop.
            if (!isEnabled() || !isRotateEnabled()) {
                rotatePhase = 0f;
                applyChannels();
                return;
            }
            // 0.5 to 4.5 radians per second depending on the strength.
            rotatePhase += (0.5f + 4f * getRotateStrength()) * 0.05f;
            applyChannels();
            // At 50 ms per tick the phase advances 20 times a second; with strength 0.5 each tick
            // adds 2.5 × 0.05 = 0.125 rad.
            handler.postDelayed(this, 50);
        }
    };

    private EqualizerManager() {
    }

    public static EqualizerManager getInstance() {
        if (instance == null) {
            // The lock is only taken while no instance exists; the second null check stops two
            // threads from both creating one.
            synchronized (EqualizerManager.class) {
                if (instance == null) {
                    instance = new EqualizerManager();
                }
            }
        }
        return instance;
    }

    private Context context() {
        return AppContext.getInstance().getApplication();
    }

    private void post(final int flags) {
        // Events posted from another thread are handed to the main looper, and there this method
        // runs again and posts directly. Subscribers therefore always see events on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    post(flags);
                }
            });
            return;
        }
        EventBus.getDefault().post(new EffectGroupEvent(flags));
    }

    // ---- master switch ---------------------------------------------------------------------

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    /**
     * The master switch is stored first, because every apply method reads it through isEnabled.
     */
    public void setEnabled(boolean enabled, boolean notify) {
        prefs.putBoolean("enabled", enabled);
        if (enabled) {
            applyAll();
        } else {
            // Releasing detaches the reverb and frees the effects. applyChannels and applyTempo
            // then see isEnabled false and set 1, 1 gains and 1x speed and pitch.
            releaseEffects();
            applyChannels();
            applyTempo();
        }
        if (notify) {
            // Every page shows its parts unchecked while the master switch is off.
            post(EffectGroupEvent.ALL_CHANGED);
        }
    }

    /**
     * Called by PlayerManager after each prepare: effects are (re)attached to the session.
     */
    public void onPlayerPrepared() {
        // With the switch off, only the channel gains are pushed, at 1 and 1, to the newly
        // prepared player.
        if (isEnabled()) {
            applyAll();
        } else {
            applyChannels();
        }
    }

    private void applyAll() {
        // Guard for setEffectGroup, which calls this whatever the master switch is; no effect is
        // created while it is off.
        if (!isEnabled()) {
            return;
        }
        // Creation must come first: each apply method returns early while its effect is null.
        createEffects();
        applyEqualizer();
        applyVirtualizer();
        applyReverb();
        applyAmplifier();
        applyCompressor();
        // -1 is used when no bass level was ever stored; applyBass then turns bass boost off.
        applyBass(prefs.getInt("bass_level", -1));
        applyChannels();
        applyTempo();
        // The tick is removed before it is posted, so repeated applyAll calls never run two
        // rotation loops.
        if (isRotateEnabled()) {
            handler.removeCallbacks(rotateTick);
            handler.post(rotateTick);
        }
    }

    private void createEffects() {
        int session = PlayerManager.getInstance().getAudioSessionId();
        // A session id of 0 or less means the player has none yet; the flag stays false, so a
        // later prepare tries again.
        if (effectsCreated || session <= 0) {
            return;
        }
        // The flag is set before the constructors run, so an effect that throws is not retried
        // until releaseEffects. Each effect has its own try, so one failure leaves the others
        // working.
        effectsCreated = true;
        try {
            equalizer = new Equalizer(0, session);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
        try {
            virtualizer = new Virtualizer(0, session);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
        try {
            bassBoost = new BassBoost(0, session);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                loudness = new LoudnessEnhancer(session);
            } catch (RuntimeException e) {
                LogUtils.error(TAG, e);
            }
        }
        try {
            // The reverb is built on session 0 as an auxiliary effect; applyReverb attaches it to
            // the player through setAuxEffect with its id.
            reverb = new PresetReverb(0, 0);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // A null config asks DynamicsProcessing for its default configuration; priority 0
                // matches the other effects.
                dynamics = new DynamicsProcessing(0, session, null);
            } catch (RuntimeException e) {
                LogUtils.error(TAG, e);
            }
        }
    }

    private void releaseEffects() {
        // The rotate loop stops and the aux send is detached before the effects are released.
        handler.removeCallbacks(rotateTick);
        PlayerManager.getInstance().setAuxEffect(0, 0f);
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (loudness != null) {
            loudness.release();
            loudness = null;
        }
        if (reverb != null) {
            reverb.release();
            reverb = null;
        }
        if (dynamics != null) {
            dynamics.release();
            dynamics = null;
        }
        // Cleared last, so the next applyAll builds new effects on the player's current session.
        effectsCreated = false;
    }

    // ---- effect groups ---------------------------------------------------------------------

    public void setEffectGroup(EffectGroup group, boolean notify) {
        prefs.putBoolean("eq_enabled", group.isEqualizerEnabled());
        // The group's equalizer is placed in a new EqualizerEffect object before it is saved, so
        // later band edits replace or change that object and not the group's own.
        if (group.getEqualizer() != null) {
            EqualizerEffect eq = group.getEqualizer();
            currentEffect = new EqualizerEffect(eq.getId(), eq.getType(), eq.name, eq.getValues());
            saveCurrentEffect();
        }
        // Parts the group leaves at -1 are off, not kept from the group applied before.
        prefs.putBoolean("reverse_enabled", group.getStrength() > 0);
        if (group.getStrength() != -1) {
            // Group strengths are percentages; 50 becomes 0.5, and anything above 100 is capped at
            // 1.
            prefs.putFloat("reverse_strength", Math.min(1f, group.getStrength() / 100f));
        }
        prefs.putBoolean("rotate_enabled", group.isRotateEnabled());
        prefs.putFloat("rotate_strength", group.getRotateSpeed());
        prefs.putBoolean("echo_enabled", group.isEchoEnabled());
        prefs.putFloat("echo_level", group.getEchoLevel());
        prefs.putBoolean("balance_enabled", group.isBalanceEnabled());
        prefs.putFloat("balance", group.getBalance());
        prefs.putBoolean("rate_enabled", group.isPitchEnabled());
        prefs.putFloat("rate", group.getPitch());
        prefs.putBoolean("tempo_enabled", group.isToneEnabled());
        if (group.getTone() != null) {
            TempoEffect tone = group.getTone();
            tempoEffect = new TempoEffect(tone.getId(), tone.getName(), tone.getTempo(), tone.getPitch(), tone.getMode());
            saveTempoEffect();
        }
        prefs.putBoolean("amplifier_enabled", group.isLoudnessEnabled());
        if (group.getLoudnessLevel() != -1) {
            prefs.putFloat("amplifier", Math.min(1f, group.getLoudnessLevel() / 100f));
        }
        prefs.putInt("reverb", group.getReverbIndex());
        prefs.putInt("bass_level", group.getBassLevel());
        if (group.getVirtualizerLevel() != -1) {
            // Written after the strength step, so a set virtualizer level overrides both
            // reverse_enabled and reverse_strength; for example, strength 30 and level 80 leave
            // 0.8.
            prefs.putBoolean("reverse_enabled", group.getVirtualizerLevel() > 0);
            prefs.putFloat("reverse_strength", Math.min(1f, group.getVirtualizerLevel() / 100f));
        }
        if (group.getTrebleLevel() != -1) {
            prefs.putInt("treble_level", group.getTrebleLevel());
        }
        prefs.putBoolean("sound_changer", group.isSoundChangerEnabled());
        int[] changer = group.getSoundChanger();
        // The array must hold at least five entries: compress, auto-wah, distortion, phaser and
        // chorus, in that order.
        prefs.putInt("compress", changer[0]);
        prefs.putInt("auto_wah", changer[1]);
        prefs.putInt("distortion", changer[2]);
        prefs.putInt("phaser", changer[3]);
        prefs.putInt("chorus", changer[4]);
        prefs.putInt("group_id", group.getId());
        // All prefs are written before applyAll, so the effects see the whole group at once;
        // notifyTempo then reports the group's tempo.
        applyAll();
        notifyTempo();
        if (notify) {
            post(EffectGroupEvent.ALL_CHANGED);
        }
    }

    /**
     * The current effects as a group with id 0 and no name, the reverse of setEffectGroup.
     */
    public EffectGroup createEffectGroup() {
        EffectGroup group = new EffectGroup();
        group.setEqualizerEnabled(isEqualizerEnabled());
        EqualizerEffect eq = getCurrentEffect();
        group.setEqualizer(new EqualizerEffect(eq.getId(), eq.getType(), eq.name, eq.getValues()));
        // Stores percentages, which setEffectGroup divides by 100; for example, 0.37 becomes 37. A
        // disabled surround is saved as -1.
        group.setStrength(isReverseEnabled() ? Math.round(getReverseStrength() * 100) : -1);
        group.setRotateEnabled(isRotateEnabled());
        group.setRotateSpeed(getRotateStrength());
        group.setEchoEnabled(prefs.getBoolean("echo_enabled", false));
        group.setEchoLevel(prefs.getFloat("echo_level", 0f));
        group.setBalanceEnabled(isBalanceSelected());
        group.setBalance(getBalance());
        group.setPitchEnabled(isSimpleRateSelected());
        group.setPitch(getSimpleRate());
        group.setToneEnabled(isTempoSelected());
        TempoEffect tone = getTempoEffect();
        group.setTone(new TempoEffect(tone.getId(), tone.getName(), tone.getTempo(), tone.getPitch(), tone.getMode()));
        group.setLoudnessEnabled(isAmplifierSelected());
        // Saved even when the amplifier is off; for example, 0.4 becomes 40, and setEffectGroup
        // restores 0.4.
        group.setLoudnessLevel(Math.round(getAmplifier() * 100));
        group.setReverbIndex(getReverbIndex());
        group.setBassLevel(prefs.getInt("bass_level", -1));
        group.setTrebleLevel(prefs.getInt("treble_level", -1));
        group.setSoundChangerEnabled(isSoundChangerEnabled());
        group.setSoundChanger(new int[]{getCompressIndex(), getAutoWahIndex(), getDistortionIndex(),
                getPhaserIndex(), getChorusIndex()});
        return group;
    }

    /**
     * Id of the last applied effect group (0 when none).
     */
    public int getEffectGroupId() {
        return prefs.getInt("group_id", 0);
    }

    // ---- equalizer -------------------------------------------------------------------------

    public boolean isEqualizerEnabled() {
        // Unlike the other parts, the equalizer defaults to on, so it works as soon as the master
        // switch is turned on.
        return prefs.getBoolean("eq_enabled", true);
    }

    public void setEqualizerEnabled(boolean enabled) {
        prefs.putBoolean("eq_enabled", enabled);
        applyEqualizer();
        post(EffectGroupEvent.EQUALIZER_ENABLED);
    }

    public EqualizerEffect getCurrentEffect() {
        if (currentEffect == null) {
            // Id 2 is the default when no preset was ever saved; id 1 is the custom curve.
            int id = prefs.getInt("eq_id", 2);
            float[] values = new float[EqualizerEffect.BAND_COUNT];
            for (int i = 0; i < values.length; i++) {
                values[i] = prefs.getFloat("band_" + i, 0f);
            }
            EqualizerEffect stored = null;
            try {
                stored = EffectManager.getInstance().findEffectById(id);
            } catch (RuntimeException e) {
                LogUtils.error(TAG, e);
            }
            // A stored preset other than custom is used as it is. For custom, or when the lookup
            // fails or finds nothing, the effect is rebuilt from the saved type and band values.
            if (stored != null && id != 1) {
                currentEffect = stored;
            } else {
                currentEffect = new EqualizerEffect(id, prefs.getInt("eq_type", 1),
                        stored != null ? stored.name : context().getString(R.string.equalizer_custom), values);
            }
        }
        return currentEffect;
    }

    public void setCurrentEffect(EqualizerEffect effect) {
        if (effect == null) {
            return;
        }
        currentEffect = effect;
        saveCurrentEffect();
        applyEqualizer();
        post(EffectGroupEvent.PRESET);
    }

    private void saveCurrentEffect() {
        prefs.putInt("eq_id", currentEffect.getId());
        prefs.putInt("eq_type", currentEffect.getType());
        for (int i = 0; i < EqualizerEffect.BAND_COUNT; i++) {
            prefs.putFloat("band_" + i, currentEffect.getBandValue(i));
        }
    }

    public String getBandName(int band) {
        int freq = BAND_FREQS[band];
        // Integer division gives "1k" for 1000 and "16k" for 16000; frequencies under 1000 stay
        // plain, such as "500".
        return freq >= 1000 ? (freq / 1000) + "k" : String.valueOf(freq);
    }

    public void setBandValue(Context context, int band, float dB) {
        EqualizerEffect current = getCurrentEffect();
        // Editing a band of a preset switches to a new custom effect (id 1) that starts from the
        // preset's values, so the preset object itself is not changed.
        if (current.getId() != 1) {
            current = new EqualizerEffect(1, 1, context.getString(R.string.equalizer_custom), current.getValues());
            currentEffect = current;
        }
        // Levels are kept within ±15 dB; for example, 20 is stored as 15.
        current.setBandValue(band, Math.max(-15f, Math.min(15f, dB)));
        saveCurrentEffect();
        applyEqualizer();
        post(EffectGroupEvent.BAND_LEVEL);
    }

    private void applyEqualizer() {
        if (equalizer == null) {
            return;
        }
        try {
            // The equalizer is disabled when either switch is off; band levels are only pushed
            // while it is on.
            boolean on = isEnabled() && isEqualizerEnabled();
            equalizer.setEnabled(on);
            if (!on) {
                return;
            }
            EqualizerEffect effect = getCurrentEffect();
            // Device limits in millibels, used below to clamp every band level.
            short[] range = equalizer.getBandLevelRange();
            short bands = equalizer.getNumberOfBands();
            // Each device band takes the mean of the app bands nearest to it, so every slider
            // counts on a device with fewer bands; a device band no slider is nearest to takes
            // its nearest slider.
            float[] sum = new float[bands];
            int[] count = new int[bands];
            for (int i = 0; i < BAND_FREQS.length; i++) {
                // For example, on a device whose band centers are near 60, 230, 910, 3600 and
                // 14000 Hz, the 31 and 62 Hz sliders both fall to the first band, which takes
                // their mean.
                int b = nearest(BAND_FREQS[i], bands);
                sum[b] += effect.getBandValue(i);
                count[b]++;
            }
            for (short b = 0; b < bands; b++) {
                float value;
                if (count[b] > 0) {
                    value = sum[b] / count[b];
                } else {
                    int nearest = 0;
                    for (int i = 1; i < BAND_FREQS.length; i++) {
                        if (distance(b, BAND_FREQS[i]) < distance(b, BAND_FREQS[nearest])) {
                            nearest = i;
                        }
                    }
                    value = effect.getBandValue(nearest);
                }
                // dB becomes millibels: for example, 4.5 dB is 450, then clamped to the device
                // range.
                int level = Math.round(value * 100);
                equalizer.setBandLevel(b, (short) Math.max(range[0], Math.min(range[1], level)));
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
    }

    private int nearest(float hz, short bands) {
        int nearest = 0;
        for (short b = 1; b < bands; b++) {
            // Ties keep the lower band, because only a strictly smaller distance replaces it.
            if (distance(b, hz) < distance((short) nearest, hz)) {
                nearest = b;
            }
        }
        return nearest;
    }

    private double distance(short band, float hz) {
        // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz. The absolute log ratio
        // measures the distance in octaves: 62 Hz is as far from 31 Hz as 124 Hz is.
        return Math.abs(Math.log(equalizer.getCenterFreq(band) / 1000f / hz));
    }

    private void applyBass(int level) {
        if (bassBoost == null) {
            return;
        }
        try {
            // Bass boost is only on when the master switch is on and a positive level is set; -1
            // and 0 both mean off.
            bassBoost.setEnabled(isEnabled() && level > 0);
            if (level > 0 && bassBoost.getStrengthSupported()) {
                // Level times 10 gives the 0..1000 strength scale, capped at 1000; for example, 45
                // becomes 450, and 150 would be 1000.
                bassBoost.setStrength((short) Math.min(1000, level * 10));
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
    }

    // ---- reverb ----------------------------------------------------------------------------

    public int getReverbIndex() {
        return prefs.getInt("reverb", -1);
    }

    public void setReverbIndex(int index) {
        prefs.putInt("reverb", index);
        applyReverb();
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    private void applyReverb() {
        int index = getReverbIndex();
        // With no reverb, the switch off or index -1, the aux send is detached (id 0, level 0) so
        // the player sends nothing to the reverb.
        if (reverb == null || !isEnabled() || index < 0) {
            PlayerManager.getInstance().setAuxEffect(0, 0f);
            if (reverb != null) {
                reverb.setEnabled(false);
            }
            return;
        }
        try {
            // Index 0 maps to preset 1 (SMALLROOM), index 4 to 5, and any index of 5 or more is
            // capped at PRESET_PLATE.
            reverb.setPreset((short) Math.min(PresetReverb.PRESET_PLATE, index + 1));
            reverb.setEnabled(true);
            // Level 1 sends the full signal to the reverb.
            PlayerManager.getInstance().setAuxEffect(reverb.getId(), 1f);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
    }

    // ---- 3D rotate and surround ----------------------------------------------------------------

    public boolean isRotateEnabled() {
        return prefs.getBoolean("rotate_enabled", false);
    }

    public void setRotateEnabled(boolean enabled) {
        prefs.putBoolean("rotate_enabled", enabled);
        // The tick is restarted in both directions: when rotation is turned off, its single run
        // resets the phase and the gains and then stops.
        handler.removeCallbacks(rotateTick);
        handler.post(rotateTick);
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    public float getRotateStrength() {
        return prefs.getFloat("rotate_strength", 0.5f);
    }

    public void setRotateStrength(float strength) {
        // No event is posted and nothing is re-applied, because the running tick reads the
        // strength on each step.
        prefs.putFloat("rotate_strength", Math.max(0f, Math.min(1f, strength)));
    }

    public boolean isReverseEnabled() {
        return prefs.getBoolean("reverse_enabled", false);
    }

    public void setReverseEnabled(boolean enabled) {
        prefs.putBoolean("reverse_enabled", enabled);
        applyVirtualizer();
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    public float getReverseStrength() {
        return prefs.getFloat("reverse_strength", 0.5f);
    }

    public void setReverseStrength(float strength) {
        prefs.putFloat("reverse_strength", Math.max(0f, Math.min(1f, strength)));
        // No event is posted, so widgets are not refreshed while a slider is dragged.
        applyVirtualizer();
    }

    private void applyVirtualizer() {
        if (virtualizer == null) {
            return;
        }
        try {
            boolean on = isEnabled() && isReverseEnabled();
            virtualizer.setEnabled(on);
            if (on && virtualizer.getStrengthSupported()) {
                // For example, strength 0.5 becomes 500 on the virtualizer's 0..1000 scale.
                virtualizer.setStrength((short) (getReverseStrength() * 1000));
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
    }

    // ---- balance and channels ------------------------------------------------------------------

    public float getBalance() {
        return prefs.getFloat("balance", 0.5f);
    }

    public void setBalance(float balance) {
        prefs.putFloat("balance", Math.max(0f, Math.min(1f, balance)));
        applyChannels();
    }

    public boolean isBalanceSelected() {
        return prefs.getBoolean("balance_enabled", false);
    }

    public void setBalanceEnabled(boolean enabled) {
        prefs.putBoolean("balance_enabled", enabled);
        applyChannels();
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    private void applyChannels() {
        float left = 1f;
        float right = 1f;
        if (isEnabled()) {
            if (isBalanceSelected()) {
                float balance = getBalance();
                // Only the far side is cut: balance 0.25 gives left = min(1, 1.5) = 1 and right =
                // 0.5, and 0.5 leaves both at 1.
                left = Math.min(1f, 2f * (1f - balance));
                right = Math.min(1f, 2f * balance);
            }
            if (isRotateEnabled()) {
                // Positive sine lowers the left channel and negative sine lowers the right. For
                // example, sin = 0.6 scales left by 0.4, multiplied on top of the balance gain.
                float pan = (float) Math.sin(rotatePhase);
                left *= pan > 0 ? 1f - pan : 1f;
                right *= pan < 0 ? 1f + pan : 1f;
            }
        }
        // Always called, so turning balance or the master switch off restores 1 and 1.
        PlayerManager.getInstance().setChannelScale(left, right);
    }

    // ---- tempo, pitch and rate -----------------------------------------------------------------

    public TempoEffect getTempoEffect() {
        if (tempoEffect == null) {
            // With nothing saved, the effect is custom (id 1) at 0.5 tempo and 0.5 pitch, which is
            // 1x each.
            int id = prefs.getInt("tempo_id", 1);
            String name = null;
            try {
                TempoEffect stored = EffectManager.getInstance().findTempoEffectById(id);
                if (stored != null) {
                    name = stored.getName();
                }
            } catch (RuntimeException e) {
                LogUtils.error(TAG, e);
            }
            if (name == null) {
                name = context().getString(R.string.equalizer_custom);
            }
            tempoEffect = new TempoEffect(id, name, prefs.getFloat("tempo", 0.5f),
                    prefs.getFloat("pitch", 0.5f), prefs.getInt("tempo_mode", 0));
        }
        return tempoEffect;
    }

    private void saveTempoEffect() {
        prefs.putInt("tempo_id", tempoEffect.getId());
        prefs.putFloat("tempo", tempoEffect.getTempo());
        prefs.putFloat("pitch", tempoEffect.getPitch());
        prefs.putInt("tempo_mode", tempoEffect.getMode());
    }

    public void applyEffect(TempoEffect effect) {
        if (effect == null) {
            return;
        }
        tempoEffect = effect;
        saveTempoEffect();
        applyTempo();
        post(EffectGroupEvent.TEMPO);
        notifyTempo();
    }

    public void setTempoPitch(Context context, float tempo, float pitch) {
        TempoEffect effect = getTempoEffect();
        // Any effect other than custom in mode 1 is replaced by a new custom effect, so a preset
        // is not changed by the bars.
        if (effect.getId() != 1 || effect.getMode() != 1) {
            effect = new TempoEffect(1, context.getString(R.string.equalizer_custom), tempo, pitch, 1);
            tempoEffect = effect;
        }
        // Values are clamped to 0..1 through the setters, after the constructor on the replacing
        // path took them unclamped.
        effect.setTempo(Math.max(0f, Math.min(1f, tempo)));
        effect.setPitch(Math.max(0f, Math.min(1f, pitch)));
        saveTempoEffect();
        applyTempo();
        post(EffectGroupEvent.TEMPO);
        notifyTempo();
    }

    public boolean isTempoSelected() {
        return prefs.getBoolean("tempo_enabled", false);
    }

    public void setTempoEnabled(boolean enabled) {
        prefs.putBoolean("tempo_enabled", enabled);
        applyTempo();
        post(EffectGroupEvent.TEMPO);
        notifyTempo();
    }

    public float getSimpleRate() {
        return prefs.getFloat("rate", 0.5f);
    }

    public void setSimpleRate(float rate) {
        prefs.putFloat("rate", Math.max(0f, Math.min(1f, rate)));
        applyTempo();
    }

    public boolean isSimpleRateSelected() {
        return prefs.getBoolean("rate_enabled", false);
    }

    public void setSimpleRateEnabled(boolean enabled) {
        prefs.putBoolean("rate_enabled", enabled);
        applyTempo();
        post(EffectGroupEvent.TEMPO);
    }

    // Fraction 0..1 to a factor 0.5x..2x, 0.5 giving 1x.
    private static float factor(float fraction) {
        // For example, 0.75 gives 2^0.5 ≈ 1.414 and 0.25 gives 2^-0.5 ≈ 0.707.
        return (float) Math.pow(2.0, (fraction - 0.5f) * 2f);
    }

    private void applyTempo() {
        float speed = 1f;
        float pitch = 1f;
        if (isEnabled()) {
            if (isTempoSelected()) {
                speed = factor(getTempoEffect().getTempo());
                pitch = factor(getTempoEffect().getPitch());
            }
            // The simple rate multiplies both speed and pitch. For example, tempo 0.75 with rate
            // 0.25 gives speed 1.414 × 0.707 ≈ 1.0, while pitch is also scaled by 0.707.
            if (isSimpleRateSelected()) {
                float rate = factor(getSimpleRate());
                speed *= rate;
                pitch *= rate;
            }
        }
        // Always called, so with the switch or the parts off the player returns to 1x and 1x.
        PlayerManager.getInstance().setSpeedPitch(speed, pitch);
    }

    private void notifyTempo() {
        final TempoEffect effect = getTempoEffect();
        final boolean on = isEnabled() && isTempoSelected();
        // The values are taken now but delivered through the handler on the next main-loop pass,
        // even when the call is already on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                EffectPresets.notify(on, effect.getTempo(), effect.getPitch());
            }
        });
    }

    // ---- amplifier -----------------------------------------------------------------------------

    public float getAmplifier() {
        return prefs.getFloat("amplifier", 0f);
    }

    public void setAmplifier(float value, boolean notify) {
        // No stored value goes outside 0..1; values below 0 or above 1 are stored as 0 or 1.
        prefs.putFloat("amplifier", Math.max(0f, Math.min(1f, value)));
        applyAmplifier();
        if (notify) {
            post(EffectGroupEvent.EFFECT_ENABLED);
        }
    }

    public boolean isAmplifierSelected() {
        return prefs.getBoolean("amplifier_enabled", false);
    }

    public void setAmplifierEnabled(boolean enabled, boolean notify) {
        prefs.putBoolean("amplifier_enabled", enabled);
        applyAmplifier();
        if (notify) {
            post(EffectGroupEvent.EFFECT_ENABLED);
        }
    }

    private void applyAmplifier() {
        if (loudness == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            boolean on = isEnabled() && isAmplifierSelected();
            loudness.setEnabled(on);
            // Target gain is in millibels: for example, 0.4 × 1500 = 600 mB, which is +6 dB.
            if (on) {
                // Up to +15 dB.
                loudness.setTargetGain((int) (getAmplifier() * 1500));
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
    }

    // ---- sound changer ---------------------------------------------------------------------------

    public boolean isSoundChangerEnabled() {
        return prefs.getBoolean("sound_changer", false);
    }

    public void setSoundChangerEnabled(boolean enabled) {
        prefs.putBoolean("sound_changer", enabled);
        applyCompressor();
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    public int getCompressIndex() {
        return prefs.getInt("compress", 0);
    }

    public void setCompressIndex(int index) {
        prefs.putInt("compress", index);
        applyCompressor();
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    // Auto-wah, distortion, phaser and chorus only store their level: Android has no such effect.
    public int getAutoWahIndex() {
        return prefs.getInt("auto_wah", 0);
    }

    public void setAutoWahIndex(int index) {
        prefs.putInt("auto_wah", index);
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    public int getDistortionIndex() {
        return prefs.getInt("distortion", 0);
    }

    public void setDistortionIndex(int index) {
        prefs.putInt("distortion", index);
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    public int getPhaserIndex() {
        return prefs.getInt("phaser", 0);
    }

    public void setPhaserIndex(int index) {
        prefs.putInt("phaser", index);
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    public int getChorusIndex() {
        return prefs.getInt("chorus", 0);
    }

    public void setChorusIndex(int index) {
        prefs.putInt("chorus", index);
        post(EffectGroupEvent.EFFECT_ENABLED);
    }

    /**
     * Row 0 = off; higher rows compress harder (threshold lower, ratio higher).
     */
    private void applyCompressor() {
        if (dynamics == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            int index = getCompressIndex();
            // Index 0 turns the compressor off even when the sound changer is on.
            boolean on = isEnabled() && isSoundChangerEnabled() && index > 0;
            dynamics.setEnabled(on);
            if (on) {
                // Arguments are in use, enabled, link group 0, 1 ms attack, 60 ms release, ratio,
                // threshold in dB and post gain. For example, index 2 gives a ratio of 6 and a
                // threshold of -12 dB.
                DynamicsProcessing.Limiter limiter = new DynamicsProcessing.Limiter(true, true, 0,
                        1f, 60f, 2f + 2f * index, -6f * index, 0f);
                dynamics.setLimiterAllChannelsTo(limiter);
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, e);
        }
    }
}
