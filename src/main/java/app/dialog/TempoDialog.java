/*
 * Shows an enable box and two seek bars for tempo and pitch, bound to EqualizerManager's tempo
 * effect. The view is filled once when it is created and again on each EffectGroupEvent about
 * tempo or enabling. While the view is filled, the updating flag keeps the box listener from
 * writing back. Dragging a bar only changes the labels; the value is saved when the finger lifts,
 * through setTempoPitch, whose posted event refreshes the view again.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.prisario.music.entity.TempoEffect;

import app.equalizer.EqualizerManager;
import app.ui2.ThemedMusicDialog;

import event.EffectGroupEvent;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Quick speed and pitch panel on the now-playing screen. Both bars are fractions 0..1 where 0.5
 * is normal.
 */
public class TempoDialog extends ThemedMusicDialog implements SeekBar.OnSeekBarChangeListener {
    private CheckBox enableBox;
    private SeekBar tempoBar;
    private SeekBar pitchBar;
    private TextView tempoText;
    private TextView pitchText;
    /**
     * True while onEffectGroupChanged sets the widgets, so setChecked does not call
     * setTempoEnabled and post another event.
     */
    private boolean updating;

    public TempoDialog() {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_g1_tempo, container, false);
        enableBox = v.findViewById(R.id.g1_tempo_enable);
        tempoBar = v.findViewById(R.id.g1_tempo_seek);
        pitchBar = v.findViewById(R.id.g1_pitch_seek);
        tempoText = v.findViewById(R.id.g1_tempo_value);
        pitchText = v.findViewById(R.id.g1_pitch_value);
        // A max of 100 makes progress a percentage of the stored 0..1 fraction; for example, 0.5
        // becomes 50.
        tempoBar.setMax(100);
        pitchBar.setMax(100);
        enableBox.setOnCheckedChangeListener((button, checked) -> {
            if (!updating) {
                EqualizerManager.getInstance().setTempoEnabled(checked);
            }
        });
        tempoBar.setOnSeekBarChangeListener(this);
        pitchBar.setOnSeekBarChangeListener(this);
        v.findViewById(R.id.g1_tempo_reset).setOnClickListener(view -> {
            // 0.5 and 0.5 are 1x speed and 1x pitch; the bars move through the TEMPO event that
            // setTempoPitch posts.
            EqualizerManager.getInstance().setTempoPitch(activity, 0.5f, 0.5f);
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the widgets through the same path as a TEMPO event, before registering for later
        // events.
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.TEMPO));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops events from reaching widgets whose view is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        // Band, preset and other effect events leave the panel alone.
        if (!event.isTempoChanged() && !event.isEnabledChanged()) {
            return;
        }
        updating = true;
        TempoEffect effect = EqualizerManager.getInstance().getTempoEffect();
        enableBox.setChecked(EqualizerManager.getInstance().isTempoSelected());
        // For example, a stored tempo of 0.73 becomes round(73.0) = 73.
        tempoBar.setProgress(Math.round(effect.getTempo() * tempoBar.getMax()));
        pitchBar.setProgress(Math.round(effect.getPitch() * pitchBar.getMax()));
        updateTexts();
        updating = false;
    }

    private void updateTexts() {
        // String.format without a locale uses the default locale, so the decimal sign follows the
        // device.
        tempoText.setText(String.format("%.2fx", rateOf(tempoBar)));
        pitchText.setText(String.format("%.2fx", rateOf(pitchBar)));
    }

    /** 0..1 maps to 0.5x..2x with 0.5 giving 1x. */
    private static float rateOf(SeekBar bar) {
        // For example, progress 75 of 100 gives 0.75, then 2^0.5 ≈ 1.41x; progress 0 gives 0.50x
        // and progress 100 gives 2.00x.
        float fraction = (float) bar.getProgress() / bar.getMax();
        return (float) Math.pow(2, (fraction - 0.5f) * 2);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the labels follow the drag; nothing is stored until onStopTrackingTouch.
        updateTexts();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch intercept is turned off while a bar is dragged and turned back on at release.
        setTouchIntercept(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setTouchIntercept(true);
        // Both bars are written together, whichever one moved, so the other value is stored again
        // unchanged.
        EqualizerManager.getInstance().setTempoPitch(activity, (float) tempoBar.getProgress() / tempoBar.getMax(),
                (float) pitchBar.getProgress() / pitchBar.getMax());
    }
}
