/*
 * Builds a horizontal row of color swatches, one ImageView per entry of presetColors with Space
 * views between them, and lets the user pick one. Each swatch's selected state drives a two-state
 * image drawable, so the selection is shown through View.setSelected alone. A tap goes through
 * onClick, which selects only the tapped swatch, stores its preset in selectedColor and notifies
 * the listener; setColor sets the same state from code without notifying. colorViews holds only
 * the swatches, in preset order, so index i in it matches presetColors[i].
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.List;

import app.config.ColorUtils;
import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.ColorStates;
import util.DensityUtils;
import util.DrawableUtil;
import util.ViewUtils;

public class ColorSelectView extends LinearLayout implements View.OnClickListener {
    /**
     * Order matters: setShowWhiteColor hides the last two children, so the entry equal to
     * 0xFFFFFFFF has to stay last for that method to hide its swatch.
     */
    private static final int[] presetColors = new int[]{0xFFFF4D4D, 0xFF00F582, 0xFF3EACFF, 0xFF00F0F6, 0xFFFFDB65, 0xFFFF6200, 0xFFFFFFFF};
    private final List<View> colorViews = new ArrayList<>();
    private int selectedColor;
    private OnColorChangedListener listener;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int cornerRadius = DensityUtils.dp2px(context, 4);
        for (int i = 0; i < presetColors.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(ColorStates.createStateDrawable(context,
                    new int[]{R.drawable.vector_color_unselect, R.drawable.vector_color_select}));
            // The 0xFFFFFFFF entry gets a stroked round-rect selector instead of a plain filled
            // one, giving it an outline; the others use a filled selector with the same corner
            // radius.
            if (presetColors[i] == 0xFFFFFFFF) {
                ViewUtils.setBackground(imageView,
                        DrawableUtil.createStrokeRoundRectSelector(cornerRadius, DensityUtils.dp2px(context, 1), 0x1a000000, presetColors[i], 0x1a000000));
            } else {
                ViewUtils.setBackground(imageView, DrawableUtil.createSelector(presetColors[i], 0x1affffff, cornerRadius));
            }
            imageView.setOnClickListener(this);
            // Presets judged light by ColorUtils.isLightColor get the check image tinted with a
            // fixed color; the others keep the drawable's own colors.
            if (ColorUtils.isLightColor(presetColors[i])) {
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(0xff999999));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            // Swatches weigh 5 and gaps weigh 1, so with 7 presets and 6 gaps the total weight is
            // 41 and each swatch gets 5/41 of the width, e.g. 50px of a 410px row.
            params.weight = 5f;
            addView(imageView, params);
            colorViews.add(imageView);
            // No gap follows the last swatch, so the children alternate swatch, space, swatch and
            // end on a swatch.
            if (i != presetColors.length - 1) {
                Space space = new Space(context);
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                params.weight = 1;
                addView(space, params);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the swatch that is already selected does nothing, so the listener only hears
        // actual changes.
        if (v.isSelected())
            return;
        for (int i = 0; i < colorViews.size(); i++) {
            View view = colorViews.get(i);
            // Deselects every other swatch; the matching index supplies selectedColor because
            // colorViews and presetColors share indices.
            view.setSelected(view == v);
            if (view.isSelected()) {
                selectedColor = presetColors[i];
            }
        }
        if (listener != null) {
            listener.onColorChanged(selectedColor);
        }
    }

    public void setColor(int color) {
        // A color not in presetColors is still stored but leaves every swatch unselected, and the
        // listener is not called.
        selectedColor = color;
        for (int i = 0; i < colorViews.size(); i++) {
            colorViews.get(i).setSelected(color == presetColors[i]);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The swatches are separate clickable children, so they are disabled themselves for the
        // row to stop reacting to taps.
        for (int i = 0; i < colorViews.size(); i++) {
            colorViews.get(i).setEnabled(enabled);
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setShowWhiteColor(boolean showWhiteColor) {
        int count = getChildCount();
        // Hides or shows the last two children, which are the gap and swatch of the final preset;
        // with two or fewer children nothing changes.
        if (count > 2) {
            for (int i = count - 2; i < count; i++) {
                ViewUtils.setGone(getChildAt(i), !showWhiteColor);
            }
        }
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
