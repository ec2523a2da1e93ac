/*
 * Shows a sound changer switch and five single-choice effect groups, and ties them to the
 * EqualizerManager singleton. Picking an entry in a group writes that group's index to the
 * manager, and the switch enables or disables all five groups together. initView wires the
 * listeners, paints once from the manager with an ALL_CHANGED event and then registers on the
 * EventBus; onDestroyView unregisters. Only full-change events repaint, so other EffectGroupEvent
 * kinds leave these views alone.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.view.EqualizerSingleGroup;
import com.prisario.music.view.SelectBox;

import app.equalizer.EqualizerManager;
import app.ui2.BaseMusicFragment;

import event.EffectGroupEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class LimitFragment extends BaseMusicFragment implements EqualizerSingleGroup.OnSingleSelectListener, SelectBox.OnSelectChangedListener {
    private SelectBox soundChangerBox;
    private EqualizerSingleGroup compressGroup;
    private EqualizerSingleGroup autoWahGroup;
    private EqualizerSingleGroup distortionGroup;
    private EqualizerSingleGroup phaserGroup;
    private EqualizerSingleGroup chorusGroup;

    public static LimitFragment newInstance() {
        return new LimitFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_limit;
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        soundChangerBox = (SelectBox) contentView.findViewById(R.id.equalizer_sound_changer_box);
        soundChangerBox.setOnSelectChangedListener(this);
        compressGroup = (EqualizerSingleGroup) contentView.findViewById(R.id.equalizer_compress_group);
        compressGroup.setOnSingleSelectListener(this);
        autoWahGroup = (EqualizerSingleGroup) contentView.findViewById(R.id.equalizer_auto_wah_group);
        autoWahGroup.setOnSingleSelectListener(this);
        distortionGroup = (EqualizerSingleGroup) contentView.findViewById(R.id.equalizer_distortion_group);
        distortionGroup.setOnSingleSelectListener(this);
        phaserGroup = (EqualizerSingleGroup) contentView.findViewById(R.id.equalizer_phaser_group);
        phaserGroup.setOnSingleSelectListener(this);
        chorusGroup = (EqualizerSingleGroup) contentView.findViewById(R.id.equalizer_chorus_group);
        chorusGroup.setOnSingleSelectListener(this);
        // Painting before registering fills the groups from the manager even if no event arrives
        // later.
        onEffectGroupChanged(new EffectGroupEvent(EffectGroupEvent.ALL_CHANGED));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEffectGroupChanged(EffectGroupEvent event) {
        // Group selections are always restored from the manager. The switch shows unchecked
        // whenever the manager as a whole is off, whatever its own saved flag says.
        if (event.isAllChanged()) {
            compressGroup.setSelectIndex(EqualizerManager.getInstance().getCompressIndex());
            autoWahGroup.setSelectIndex(EqualizerManager.getInstance().getAutoWahIndex());
            distortionGroup.setSelectIndex(EqualizerManager.getInstance().getDistortionIndex());
            phaserGroup.setSelectIndex(EqualizerManager.getInstance().getPhaserIndex());
            chorusGroup.setSelectIndex(EqualizerManager.getInstance().getChorusIndex());
            if (EqualizerManager.getInstance().isEnabled()) {
                soundChangerBox.setSelected(EqualizerManager.getInstance().isSoundChangerEnabled());
            } else {
                soundChangerBox.setSelected(false);
            }
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean fromUser, boolean isCheck) {
        // The box is matched by view id here, while the groups below are matched by object
        // reference.
        if (selectBox.getId() == R.id.equalizer_sound_changer_box) {
            // The groups' enabled state follows isCheck every time. The manager is written only
            // when fromUser is true.
            compressGroup.setEnabled(isCheck);
            autoWahGroup.setEnabled(isCheck);
            distortionGroup.setEnabled(isCheck);
            phaserGroup.setEnabled(isCheck);
            chorusGroup.setEnabled(isCheck);

            if (fromUser) {
                EqualizerManager.getInstance().setSoundChangerEnabled(isCheck);
            }
        }
    }

    @Override
    public void onSingleSelect(ViewGroup parent, View child, int index) {
        // The index is forwarded unchanged. The group that raised the call picks the manager
        // setter, and a group not listed here is ignored.
        if (parent == compressGroup) {
            EqualizerManager.getInstance().setCompressIndex(index);
        } else if (parent == autoWahGroup) {
            EqualizerManager.getInstance().setAutoWahIndex(index);
        } else if (parent == distortionGroup) {
            EqualizerManager.getInstance().setDistortionIndex(index);
        } else if (parent == phaserGroup) {
            EqualizerManager.getInstance().setPhaserIndex(index);
        } else if (parent == chorusGroup) {
            EqualizerManager.getInstance().setChorusIndex(index);
        }
    }
}
