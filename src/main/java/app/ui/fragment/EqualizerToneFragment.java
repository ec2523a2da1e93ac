/*
 * Binds the tone page's controls to the shared equalizer and audio engine state. Slider and rotary
 * callbacks turn progress into a fraction of the control's max and write it to EqualizerManager or
 * AudioEngine. Select boxes enable their linked controls and, for user toggles, the matching
 * effect flag. In the other direction, EffectGroupEvent posts and AudioEngine volume callbacks
 * read current values back and scale them to progress. initView must run first: it finds every
 * view and seeds it from current state before subscribing, and onDestroyView drops both
 * subscriptions.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.TempoEffect;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import event.EffectGroupEvent;

import app.equalizer.EqualizerManager;
import app.equalizer.TempoSelectorView;
import app.ui2.BaseMusicFragment;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import player.AudioEngine;

import util.ViewUtils;

/**
 * Equalizer Tone Fragment
 * Tempo, pitch, balance, sample rate, volume and amplifier controls.
 */
public class EqualizerToneFragment extends BaseMusicFragment
        implements SelectBox.OnSelectChangedListener, RotateStepBar.OnRotateChangedListener,
        SeekBar.OnProgressChangeListener, AudioEngine.VolumeListener {

    /**
     * Each select box is paired with the slider or rotary bar it enables in onSelectChanged; the
     * volume bar has no box and is never disabled here.
     */
    private TempoSelectorView tempoTextController;
    private SelectBox tempoBox;
    private View tempoTextParent;
    private SeekBar tempoSeek;
    private SeekBar pitchSeek;
    private SelectBox balanceBox;
    private RotateStepBar balanceRotate;
    private SelectBox simpleRateBox;
    private RotateStepBar simpleRateRotate;
    private SeekBar volumeSeek;
    private SelectBox amplifierBox;
    private SeekBar amplifierSeek;

    /**
     * Passing false asks the activity's ViewPager not to intercept touches, so a drag stays with
     * the control instead of turning the page; true hands touches back to the pager. The host must
     * be an ActivityEqualizer, or the cast throws.
     */
    private void setTouchIntercept(boolean intercept) {
        ((ActivityEqualizer) this.activity).getViewPager().requestDisallowInterceptTouchEvent(!intercept);
    }

    public static EqualizerToneFragment newInstance() {
        return new EqualizerToneFragment();
    }

    @Override
    public void onRotateProgress(RotateStepBar rotateStepBar, int progress) {
        // Progress becomes a fraction of max, e.g. 30 of max 60 gives 0.5. There is no fromUser
        // check, so every progress report from either rotary bar is written to the manager.
        float fraction = ((float) progress) / ((float) rotateStepBar.getMax());
        if (rotateStepBar == this.balanceRotate) {
            EqualizerManager.getInstance().setBalance(fraction);
        } else if (rotateStepBar == this.simpleRateRotate) {
            EqualizerManager.getInstance().setSimpleRate(fraction);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only this page's four seek bars lock the pager while dragged; onStopTrackingTouch
        // releases it for the same set.
        if (seekBar == tempoSeek || seekBar == pitchSeek || seekBar == volumeSeek || seekBar == amplifierSeek) {
            setTouchIntercept(false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == tempoSeek || seekBar == pitchSeek || seekBar == volumeSeek || seekBar == amplifierSeek) {
            setTouchIntercept(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write back, so progress set while syncing from state, when reported as
        // not from the user, does not echo into the engine.
        if (fromUser) {
            float fraction = ((float) progress) / ((float) seekBar.getMax());
            if (seekBar == this.tempoSeek) {
                // Tempo and pitch are set together, so moving one bar resends the other's stored
                // value, e.g. tempo at 75 of 100 sends 0.75 with the current pitch.
                EqualizerManager.getInstance().setTempoPitch(activity, fraction, EqualizerManager.getInstance().getTempoEffect().getPitch());
            } else if (seekBar == this.pitchSeek) {
                EqualizerManager.getInstance().setTempoPitch(activity, EqualizerManager.getInstance().getTempoEffect().getTempo(), fraction);
            } else if (seekBar == this.volumeSeek) {
                AudioEngine.getInstance().setVolume(fraction);
            } else if (seekBar == this.amplifierSeek) {
                EqualizerManager.getInstance().setAmplifier(fraction, true);
            }
        }
    }

    @Override
    public void refreshVolume() {
        // Skipped while the bar is held, so engine updates do not move the thumb mid-drag. Volume
        // is a fraction of the max set in initView, e.g. 0.4 of 15 gives 6.
        if (!this.volumeSeek.isPressed()) {
            this.volumeSeek.setProgress((int) (AudioEngine.getInstance().getVolume() * ((float) this.volumeSeek.getMax())), false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tone;
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        this.tempoTextParent = view.findViewById(R.id.tempo_text_parent);
        // The parent view is kept so ViewUtils can enable or disable the whole tempo text group at
        // once.
        this.tempoTextController = new TempoSelectorView(activity, this.tempoTextParent);
        this.tempoBox = (SelectBox) view.findViewById(R.id.tempo_box);
        this.tempoBox.setOnSelectChangedListener(this);
        this.tempoSeek = (SeekBar) view.findViewById(R.id.equalizer_tempo);
        this.tempoSeek.setOnSeekBarChangeListener(this);
        this.pitchSeek = (SeekBar) view.findViewById(R.id.equalizer_pitch);
        this.pitchSeek.setOnSeekBarChangeListener(this);
        this.balanceBox = (SelectBox) view.findViewById(R.id.equalizer_balance_box);
        this.balanceBox.setOnSelectChangedListener(this);
        this.balanceRotate = (RotateStepBar) view.findViewById(R.id.equalizer_balance_rotate);
        this.balanceRotate.setOnRotateChangedListener(this);
        this.simpleRateBox = (SelectBox) view.findViewById(R.id.equalizer_simple_rate_box);
        this.simpleRateBox.setOnSelectChangedListener(this);
        this.simpleRateRotate = (RotateStepBar) view.findViewById(R.id.equalizer_simple_rate_rotate);
        this.simpleRateRotate.setOnRotateChangedListener(this);
        this.volumeSeek = (SeekBar) view.findViewById(R.id.equalizer_volume);
        this.volumeSeek.setOnSeekBarChangeListener(this);
        // Set before the initial volume progress below, so the stored fraction is scaled to the
        // engine's range.
        this.volumeSeek.setMax(AudioEngine.getInstance().getMaxVolume());
        this.amplifierBox = (SelectBox) view.findViewById(R.id.equalizer_amplifier_box);
        this.amplifierBox.setOnSelectChangedListener(this);
        this.amplifierSeek = (SeekBar) view.findViewById(R.id.equalizer_amplifier_seek);
        this.amplifierSeek.setOnSeekBarChangeListener(this);
        this.amplifierBox.setSelected(EqualizerManager.getInstance().isAmplifierSelected());
        this.amplifierSeek.setProgress((int) (EqualizerManager.getInstance().getAmplifier() * ((float) this.amplifierSeek.getMax())), true);
        this.volumeSeek.setProgress((int) (AudioEngine.getInstance().getVolume() * ((float) this.volumeSeek.getMax())), true);
        // Runs the subscriber once by hand with an all-changed event to seed the remaining
        // controls, then registers for later events and volume changes.
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.ALL_CHANGED));
        EventBus.getDefault().register(this);
        AudioEngine.getInstance().addVolumeListener(this);
    }

    @Override
    public void onDestroyView() {
        // Both subscriptions go before the views do, since the handlers write straight into the
        // view fields.
        EventBus.getDefault().unregister(this);
        AudioEngine.getInstance().removeVolumeListener(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        if (event.isEqualizerChanged()) {
            // Stored fractions are scaled back to progress and truncated by the int cast, e.g.
            // balance 0.333 on max 100 becomes 33.
            this.balanceRotate.setProgress((int) (EqualizerManager.getInstance().getBalance() * ((float) this.balanceRotate.getMax())));
            this.simpleRateRotate.setProgress((int) (EqualizerManager.getInstance().getSimpleRate() * ((float) this.simpleRateRotate.getMax())));
            // While the equalizer is disabled the three boxes show unselected whatever their
            // stored flags; the amplifier box is not touched here.
            if (EqualizerManager.getInstance().isEnabled()) {
                this.tempoBox.setSelected(EqualizerManager.getInstance().isTempoSelected());
                this.balanceBox.setSelected(EqualizerManager.getInstance().isBalanceSelected());
                this.simpleRateBox.setSelected(EqualizerManager.getInstance().isSimpleRateSelected());
            } else {
                this.tempoBox.setSelected(false);
                this.balanceBox.setSelected(false);
                this.simpleRateBox.setSelected(false);
            }
        }
        if (event.isEqualizerChanged() || event.isTempoChanged()) {
            TempoEffect soundEffectTempo = EqualizerManager.getInstance().getTempoEffect();
            // The text controller is refreshed on every equalizer or tempo change, even when the
            // bars below are left where they are.
            this.tempoTextController.updateEffect(soundEffectTempo);
            // A tempo-only change in mode 1 keeps the seek bars where they are
            if (event.isEqualizerChanged() || !event.isTempoChanged() || soundEffectTempo.getMode() != 1) {
                this.tempoSeek.setProgress((int) (soundEffectTempo.getTempo() * ((float) this.tempoSeek.getMax())), true);
                this.pitchSeek.setProgress((int) (soundEffectTempo.getPitch() * ((float) this.pitchSeek.getMax())), true);
            }
        }
    }

    @Override
    public void onRotateTrackingChanged(RotateStepBar rotateStepBar, boolean isInTracking) {
        // A rotary bar locks the pager while it is being turned and releases it when tracking
        // ends.
        setTouchIntercept(!isInTracking);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean isSelected) {
        if (selectBox == this.tempoBox) {
            // Enabling follows the box on every call, but the manager flag is written only for
            // user toggles, so boxes set from manager state do not write back.
            ViewUtils.setEnabled(this.tempoTextParent, isSelected);
            this.tempoSeek.setEnabled(isSelected);
            this.pitchSeek.setEnabled(isSelected);
            if (fromUser) {
                EqualizerManager.getInstance().setTempoEnabled(isSelected);
            }
        } else if (selectBox == this.balanceBox) {
            this.balanceRotate.setEnabled(isSelected);
            if (fromUser) {
                EqualizerManager.getInstance().setBalanceEnabled(isSelected);
            }
        } else if (selectBox == this.simpleRateBox) {
            this.simpleRateRotate.setEnabled(isSelected);
            if (fromUser) {
                EqualizerManager.getInstance().setSimpleRateEnabled(isSelected);
            }
        } else if (selectBox == this.amplifierBox) {
            this.amplifierSeek.setEnabled(isSelected);
            if (fromUser) {
                EqualizerManager.getInstance().setAmplifierEnabled(isSelected, true);
            }
        }
    }
}
