/*
 * A horizontal slider from 0 to max that can animate jumps and can show a label above the thumb.
 * progress holds the value and drawnProgress the position actually drawn, which lags behind during
 * a 200 ms animation. updateLevel copies drawnProgress into the drawable's level on a 0–10000
 * scale. Touches map an x position along the track, which is inset by the thumb radius on each
 * side, to a value, while setProgress and setMax change the value from code. Listeners hear the
 * start and stop of each drag and every value change, flagged as coming from the user or not.
 */
package com.prisario.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * A horizontal seek bar with a round thumb. The track is the progress drawable (a LayerDrawable
 * whose progress layer follows the level) or two plain lines. While dragging, an optional mapped
 * value is drawn above the thumb.
 */
public class SeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;
    private final float trackHeight;

    private int max;
    private int progress;
    private Drawable progressDrawable;
    private int thumbColor = 0xFFFFFFFF;
    private boolean showDescription;
    private int descriptionMin;
    private int descriptionMax;
    private ValueAnimator animator;
    private float drawnProgress;

    private OnProgressChangeListener onProgressChangeListener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 7 * density;
        trackHeight = 3 * density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CSeekBar);
        // max may be 0, and every division by max below checks for that first.
        max = Math.max(0, a.getInt(R.styleable.CSeekBar_seekMax, 100));
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnSeekBarChangeListener(OnProgressChangeListener listener) {
        onProgressChangeListener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(0, max);
        if (progress > this.max)
            progress = this.max;
        drawnProgress = progress;
        updateLevel();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setProgress(int progress, boolean animate) {
        // A new value cancels any running animation, so the drawn position resumes from wherever
        // it had reached.
        if (animator != null)
            animator.cancel();
        int from = this.progress;
        this.progress = clamp(progress);
        if (animate && from != this.progress) {
            // Animates from the drawn position rather than the old value, so an interrupted
            // animation carries on without a jump.
            animator = ValueAnimator.ofFloat(drawnProgress, this.progress);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    drawnProgress = (Float) animation.getAnimatedValue();
                    updateLevel();
                    invalidate();
                }
            });
            animator.start();
        } else {
            drawnProgress = this.progress;
            updateLevel();
            invalidate();
        }
        // The listener is called on every call, even when the clamped value is unchanged, with
        // fromUser false.
        if (onProgressChangeListener != null)
            onProgressChangeListener.onProgressChanged(this, this.progress, false);
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        updateLevel();
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    public void setDescriptionRange(int min, int max) {
        showDescription = true;
        descriptionMin = min;
        descriptionMax = max;
        invalidate();
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(value, max));
    }

    private void updateLevel() {
        if (progressDrawable == null)
            return;
        // Example: max 100 and drawnProgress 25 give level 2500 of 10000.
        int level = max == 0 ? 0 : (int) (drawnProgress * 10000 / max);
        if (progressDrawable instanceof LayerDrawable) {
            // The level goes to the layer with the progress id, or else to the topmost layer, so
            // the lower layers keep their own level.
            Drawable layer = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
            if (layer == null) {
                LayerDrawable layers = (LayerDrawable) progressDrawable;
                layer = layers.getDrawable(layers.getNumberOfLayers() - 1);
            }
            layer.setLevel(level);
        } else {
            progressDrawable.setLevel(level);
        }
    }

    private float trackLeft() {
        // Both track ends are inset by the thumb radius, so the whole thumb fits at 0 and at max.
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private int progressFromX(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0)
            return 0;
        // Example: a track from 10 to 210 with max 50 maps x = 110 to fraction 0.5 and value 25.
        // An x beyond either end clamps to 0 or max.
        float fraction = (x - trackLeft()) / width;
        return clamp(Math.round(fraction * max));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the thumb diameter, plus two text heights for the label when a
        // description is shown, plus padding. The width takes whatever the parent's spec gives.
        int wanted = (int) (thumbRadius * 2 + (showDescription ? paint.getTextSize() * 2 : 0)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any animation, so the drawn thumb follows the finger at once.
                if (animator != null)
                    animator.cancel();
                // The pressed state enlarges the thumb and shows the label in onDraw.
                setPressed(true);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onProgressChangeListener != null)
                    onProgressChangeListener.onStartTrackingTouch(this);
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                // the lift point counts too, then as for cancel
                trackTo(event.getX());
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onProgressChangeListener != null)
                    onProgressChangeListener.onStopTrackingTouch(this);
                // Redraws so the thumb shrinks and the label hides once the view is no longer
                // pressed.
                invalidate();
                return true;
        }
        return false;
    }

    private void trackTo(float x) {
        int value = progressFromX(x);
        // drawnProgress jumps together with progress, so the thumb tracks the finger directly. The
        // listener hears only real changes, with fromUser true.
        if (value != progress) {
            progress = value;
            drawnProgress = value;
            updateLevel();
            if (onProgressChangeListener != null)
                onProgressChangeListener.onProgressChanged(this, value, true);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        // When disabled, everything is drawn through a layer with reduced alpha, and
        // restoreToCount at the end composites that layer and undoes the save.
        if (!isEnabled())
            canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0x66);
        float left = trackLeft();
        float right = trackRight();
        // With a description, the track sits one thumb radius above the bottom padding, leaving
        // room above it for the label; otherwise it is centred vertically.
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) - thumbRadius;
        if (!showDescription)
            centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float fraction = max == 0 ? 0 : drawnProgress / max;
        float thumbX = left + (right - left) * fraction;
        if (progressDrawable != null) {
            // The drawable is sized to the track between the inset ends and is trackHeight tall,
            // centred on the track line.
            progressDrawable.setBounds(new Rect((int) left, (int) (centreY - trackHeight / 2), (int) right, (int) (centreY + trackHeight / 2)));
            progressDrawable.draw(canvas);
        } else {
            paint.setStrokeWidth(trackHeight);
            paint.setColor(0x33FFFFFF);
            canvas.drawLine(left, centreY, right, centreY, paint);
            paint.setColor(thumbColor);
            canvas.drawLine(left, centreY, thumbX, centreY, paint);
        }
        paint.setColor(thumbColor);
        // The thumb is drawn at three quarters of its radius unless the view is pressed.
        canvas.drawCircle(thumbX, centreY, isPressed() ? thumbRadius : thumbRadius * 0.75f, paint);
        if (showDescription && isPressed() && max > 0) {
            // The label maps progress linearly onto the description range with integer division.
            // Example: a range of −12 to 12 with max 24 and progress 18 gives −12 + 18 × 24 / 24 =
            // 6, shown as "+6".
            int value = descriptionMin + progress * (descriptionMax - descriptionMin) / max;
            String text = value > 0 ? "+" + value : String.valueOf(value);
            canvas.drawText(text, thumbX, centreY - thumbRadius - 4 * density, paint);
        }
        canvas.restoreToCount(saved);
    }

    public interface OnProgressChangeListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }
}
