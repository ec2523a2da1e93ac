/*
 * Shows a ten-band equalizer with rotate, reverse and reverb controls, and keeps them in step with
 * the EqualizerManager singleton. User moves on bars, knobs and boxes are written to the manager,
 * while EffectGroupEvent messages on the EventBus repaint the views from the manager. initView
 * builds the views, paints them once by calling onEffectGroupChanged with an ALL_CHANGED event,
 * and only then registers; onDestroyView unregisters. Band values run from -15 to 15 and map
 * linearly onto each bar's 0..max range.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EqualizerEffect;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

import app.equalizer.EqualizerDialogs;
import app.equalizer.EqualizerManager;
import app.equalizer.EqualizerView;
import app.ui2.BaseMusicFragment;

import event.EffectGroupEvent;
import helper.EqualizerLayoutHelper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import util.ViewUtils;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class EqualizerFragment extends BaseMusicFragment implements SeekBar.OnProgressChangeListener, View.OnClickListener, SelectBox.OnSelectChangedListener, RotateStepBar.OnRotateChangedListener {
    /**
     * Band bars in band order; a bar's position in this list is the band number passed to
     * setBandValue.
     */
    private final List<SeekBar> seekBars = new ArrayList<>(10);
    private View textParent;
    private EqualizerView effectInfoHelper;
    private SelectBox equalizerBox;
    private EqualizerLayoutHelper presetHelper;
    private ViewGroup seekGroup;
    private TextView reverbText;
    private SelectBox rotateBox;
    private RotateStepBar rotateBar;
    private SelectBox reverseBox;
    private RotateStepBar reverseBar;

    public static EqualizerFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_equalizer;
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        textParent = contentView.findViewById(R.id.equalizer_text_parent);
        effectInfoHelper = new EqualizerView(activity, textParent);
        seekGroup = contentView.findViewById(R.id.equalizer_seek_group);
        // Cleared so that a rebuilt view does not keep bars from an earlier view.
        seekBars.clear();
        EqualizerEffect effect = EqualizerManager.getInstance().getCurrentEffect();
        for (int i = 0; i < 10; i++) {
            // Band rows sit at even child positions of the group, so row i is child 2*i, and the
            // layout must hold ten such rows. Example: with a bar max of 100, a band value of 3
            // gives (3+15)/30*100 = 60.
            View item = seekGroup.getChildAt(i * 2);
            SeekBar seekBar = item.findViewById(R.id.equalizer_item_seek);
            seekBar.setDescriptionRange(-15, 15);
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setProgress((int) ((effect.getBandValue(i) + 15.0F) / 30.0F * seekBar.getMax()));
            seekBars.add(seekBar);
            ((TextView) item.findViewById(R.id.equalizer_item_text)).setText(EqualizerManager.getInstance().getBandName(i));
        }
        equalizerBox = contentView.findViewById(R.id.equalizer_box);
        equalizerBox.setOnSelectChangedListener(this);
        reverbText = contentView.findViewById(R.id.equalizer_reverb);
        reverbText.setOnClickListener(this);

        rotateBox = contentView.findViewById(R.id.equalizer_rotate_box);
        rotateBox.setOnSelectChangedListener(this);
        rotateBar = contentView.findViewById(R.id.equalizer_rotate_rotate);
        rotateBar.setOnRotateChangedListener(this);

        reverseBox = contentView.findViewById(R.id.equalizer_reverse_box);
        reverseBox.setOnSelectChangedListener(this);
        reverseBar = contentView.findViewById(R.id.equalizer_reverse_rotate);
        reverseBar.setOnRotateChangedListener(this);

        presetHelper = new EqualizerLayoutHelper(activity);
        presetHelper.bindSelectBox(equalizerBox);
        presetHelper.bindViews(textParent, seekGroup);
        // Painting before registering fills every control from the manager even if no event ever
        // arrives.
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.ALL_CHANGED));
        EventBus.getDefault().register(this);
    }

    public EqualizerLayoutHelper getPresetHelper() {
        return presetHelper;
    }

    public void showReverbName(int position) {
        String[] names = getResources().getStringArray(R.array.equalizer_free_verb);
        // Positions outside the array fall back to the first name.
        if (position < 0 || position >= names.length)
            position = 0;
        reverbText.setText(names[position]);
    }

    @Override
    public void onClick(View v) {
        // Both dialogs cast the host to ActivityEqualizer, so this fragment must live in that
        // activity.
        if (v == reverbText) {
            EqualizerDialogs.showReverbDialog((ActivityEqualizer) activity);
        } else if (v == textParent) {
            EqualizerDialogs.showEffectListDialog((ActivityEqualizer) activity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        // A full change repaints the knob strengths and the boxes. While the manager is off, every
        // box shows unchecked and the first reverb name is shown. The reverb index is shifted by
        // one, so index -1 maps to position 0, the same entry shown when the manager is off.
        if (event.isAllChanged()) {
            rotateBar.setProgress((int) (EqualizerManager.getInstance().getRotateStrength() * rotateBar.getMax()));
            reverseBar.setProgress((int) (EqualizerManager.getInstance().getReverseStrength() * reverseBar.getMax()));
            if (EqualizerManager.getInstance().isEnabled()) {
                equalizerBox.setSelected(EqualizerManager.getInstance().isEqualizerEnabled());
                rotateBox.setSelected(EqualizerManager.getInstance().isRotateEnabled());
                reverseBox.setSelected(EqualizerManager.getInstance().isReverseEnabled());
                showReverbName(EqualizerManager.getInstance().getReverbIndex() + 1);
            } else {
                equalizerBox.setSelected(false);
                rotateBox.setSelected(false);
                reverseBox.setSelected(false);
                showReverbName(0);
            }
        }
        // The effect text is refreshed on every equalizer change. The bars move, animated, unless
        // only the equalizer changed and the effect type is 1.
        if (event.isAllChanged() || event.isEqualizerChanged()) {
            EqualizerEffect effect = EqualizerManager.getInstance().getCurrentEffect();
            effectInfoHelper.showEffect(effect);
            // Only the text is refreshed in this case
            if (!event.isAllChanged() && event.isEqualizerChanged() && effect.getType() == 1)
                return;
            for (int i = 0; i < seekBars.size(); i++) {
                int progress = (int) ((effect.getBandValue(i) + 15.0F) / 30.0F * seekBars.get(i).getMax());
                seekBars.get(i).setProgress(progress, true);
            }
        }
    }

    /**
     * Passing false sets the pager's disallow-intercept flag, so the pager no longer takes over
     * the drag.
     */
    private void setTouchIntercept(boolean enable) {
        ((ActivityEqualizer) activity).getViewPager().requestDisallowInterceptTouchEvent(!enable);
    }

    @Override
    public void onRotateTrackingChanged(RotateStepBar rotateStepBar, boolean isRotateStart) {
        // While a knob is being turned the pager may not intercept touches; when the turn ends,
        // interception is allowed again.
        setTouchIntercept(!isRotateStart);
    }

    @Override
    public void onRotateProgress(RotateStepBar rotateStepBar, int progress) {
        if (rotateStepBar == rotateBar) {
            // Progress becomes a 0..1 strength. Example: 40 of max 80 gives 0.5.
            float value = (float) progress / rotateStepBar.getMax();
            EqualizerManager.getInstance().setRotateStrength(value);
        } else if (rotateStepBar == reverseBar) {
            float value = (float) progress / rotateStepBar.getMax();
            EqualizerManager.getInstance().setReverseStrength(value);
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean isCheck) {
        if (selectBox == equalizerBox) {
            // Enabling and disabling the views follows isCheck every time. The manager is written
            // only when fromUser is true.
            ViewUtils.setEnabled(textParent, isCheck);
            ViewUtils.setEnabled(seekGroup, isCheck);

            if (fromUser) {
                EqualizerManager.getInstance().setEqualizerEnabled(isCheck);
                // EQUALIZER_CHANGED skips the full repaint, so listeners, this fragment included,
                // refresh only the effect text and the bars.
                EventBus.getDefault().post(new EffectGroupEvent(EffectGroupEvent.EQUALIZER_CHANGED));
            }
        } else if (selectBox == rotateBox) {
            rotateBar.setEnabled(isCheck);
            if (fromUser) {
                EqualizerManager.getInstance().setRotateEnabled(isCheck);
            }
        } else if (selectBox == reverseBox) {
            reverseBar.setEnabled(isCheck);
            if (fromUser) {
                EqualizerManager.getInstance().setReverseEnabled(isCheck);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves flagged fromUser are written to the manager. A bar not in the list gives
        // index -1 and is ignored. Example: progress 60 of max 100 gives 60*30/100-15 = 3.
        if (fromUser) {
            int index = seekBars.indexOf(seekBar);
            if (index >= 0) {
                float value = (float) progress * 30 / seekBar.getMax() - 15;
                EqualizerManager.getInstance().setBandValue(activity, index, value);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
