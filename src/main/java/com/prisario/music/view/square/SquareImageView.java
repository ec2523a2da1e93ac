/*
 * Sizes an image view so one side follows the other. setSquare stores a Spec from SquareUtils and
 * asks for a new layout. onMeasure then scales the parent's width or height by the Spec's ratio,
 * and measures normally when no Spec is set.
 */
package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose height follows its width (or the reverse) by a ratio.
 */
public class SquareImageView extends AppCompatImageView {

    private SquareUtils.Spec spec;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareUtils.Spec spec) {
        this.spec = spec;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (spec == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (spec.base == 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Only the size part of the measure spec is used and its mode is ignored; for example,
            // width 300 with ratio 0.5 gives height 150, with the product truncated toward zero.
            setMeasuredDimension(width, (int) (width * spec.ratio));
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension((int) (height * spec.ratio), height);
        }
    }
}
