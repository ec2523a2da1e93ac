/*
 * Image view that paints a solid mask color over its whole canvas after drawing the image, with
 * the color read from the MaskImageView styleable or set later through setMaskColor.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.LogUtils;

public class MaskImageView extends AppCompatImageView {

    private int maskColor;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskImageView);
        maskColor = a.getColor(0, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // An exception while drawing the image is logged rather than rethrown, so the mask is
            // still painted.
            super.onDraw(canvas);
        } catch (Exception e) {
            LogUtils.error("MaskImageView", e);
        }
        canvas.drawColor(maskColor);
    }

    public void setMaskColor(int color) {
        this.maskColor = color;
        // postInvalidate lets this be called off the main thread.
        postInvalidate();
    }
}
