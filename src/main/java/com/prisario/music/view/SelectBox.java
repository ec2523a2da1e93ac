/*
 * An image check box whose drawable follows the selected state. A tap flips the state and reports
 * it with fromUser true, while code that calls setSelected gets a report with fromUser false.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * A check box drawn as an image that follows the selected state. A tap toggles it. Every
 * setSelected call is reported, even when the state does not change.
 */
public class SelectBox extends AppCompatImageView {

    private OnSelectChangedListener onSelectChangedListener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default drawable is set only when the layout gave none, so a src set in XML wins.
        if (getDrawable() == null)
            setImageResource(R.drawable.c_select_box);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !isSelected();
                // Calls the superclass directly to skip the override below, so a tap is reported
                // once, as a user change, and not a second time with fromUser false.
                SelectBox.super.setSelected(selected);
                if (onSelectChangedListener != null)
                    onSelectChangedListener.onSelectChanged(SelectBox.this, true, selected);
            }
        });
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        onSelectChangedListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (onSelectChangedListener != null)
            onSelectChangedListener.onSelectChanged(this, false, selected);
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox box, boolean fromUser, boolean selected);
    }
}
