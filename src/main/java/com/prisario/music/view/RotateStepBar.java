/*
 * Draws a rotary control whose value runs from 0 to max across a 270° arc. The arc starts at 135°
 * and is measured clockwise in screen coordinates. Touch events drive trackTo, which turns the
 * finger's angle around the view centre into a step, updates progress and tells the listener. Down
 * and up/cancel bracket each drag with tracking callbacks and keep the parent from taking the
 * gesture. onDraw reads only progress and max, so setProgress just clamps the value and redraws,
 * without calling the listener.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * A rotary knob. Dragging around the centre turns it over a 270° arc in max steps. Drawn with
 * tick marks, a progress arc and a pointer.
 */
public class RotateStepBar extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float density;

    private int max;
    private int progress;
    private int progressColor = 0xFFFFFFFF;

    private OnRotateChangedListener onRotateChangedListener;

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CRotateStepBar);
        // max is at least 1, so the divisions in onDraw and trackTo never divide by zero.
        max = Math.max(1, a.getInt(R.styleable.CRotateStepBar_rotateMax, 100));
        a.recycle();
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        onRotateChangedListener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a parent scroller from taking the drag while the knob turns; this is
                // released on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onRotateChangedListener != null)
                    onRotateChangedListener.onRotateTrackingChanged(this, true);
                trackTo(event.getX(), event.getY(), false);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX(), event.getY(), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onRotateChangedListener != null)
                    onRotateChangedListener.onRotateTrackingChanged(this, false);
                return true;
        }
        return false;
    }

    /** Maps the touch angle around the centre to a step; the dead zone at the bottom snaps to the nearer end. */
    private void trackTo(float x, float y, boolean moving) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // atan2 with screen y gives -180 to 180 degrees, clockwise from the right. Adding 720
        // before the modulo keeps the result positive. Example: a touch straight below the centre
        // is at 90°, so (90 - 135 + 720) % 360 = 315.
        float fromStart = (float) ((angle - START_ANGLE + 720) % 360);
        if (fromStart > SWEEP)
            fromStart = fromStart - SWEEP > (360 - SWEEP) / 2 ? 0 : SWEEP;
        // Example: with max 100, fromStart 135 gives round(0.5 × 100) = 50.
        int value = Math.round(fromStart / SWEEP * max);
        // Avoid jumping across the gap from one end to the other in a single move.
        if (moving && Math.abs(value - progress) > max / 2)
            return;
        // Progress changes only when the rounded step changes, so small moves within one step send
        // no callback.
        if (value != progress) {
            progress = value;
            invalidate();
            if (onRotateChangedListener != null)
                onRotateChangedListener.onRotateProgress(this, value);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0)
            return;
        // The whole knob is drawn at 100 of 255 alpha when disabled. Each part scales this by its
        // own colour's alpha, because setAlpha replaces the alpha in the colour.
        int alpha = isEnabled() ? 255 : 100;
        float fraction = (float) progress / max;

        // Tick marks around the outside.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density * 1.5f);
        int ticks = 28;
        for (int i = 0; i <= ticks; i++) {
            float tickFraction = (float) i / ticks;
            // Ticks at or below the current fraction take the progress colour; the loop draws 29
            // ticks, including both ends.
            paint.setColor(tickFraction <= fraction ? progressColor : 0x4DFFFFFF);
            paint.setAlpha(tickFraction <= fraction ? alpha : alpha * 0x4D / 255);
            double a = Math.toRadians(START_ANGLE + SWEEP * tickFraction);
            float inner = radius * 0.86f;
            float outer = radius * 0.98f;
            canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * outer, cy + (float) Math.sin(a) * outer, paint);
        }

        // Track and progress arcs.
        float arcRadius = radius * 0.74f;
        arcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        paint.setStrokeWidth(density * 3);
        paint.setColor(0x33FFFFFF);
        paint.setAlpha(alpha * 0x33 / 255);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP, false, paint);
        paint.setColor(progressColor);
        paint.setAlpha(alpha);
        // The progress arc sweeps the same fraction of 270° that progress is of max.
        canvas.drawArc(arcRect, START_ANGLE, SWEEP * fraction, false, paint);

        // Knob with a pointer.
        float knobRadius = radius * 0.6f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x26FFFFFF);
        paint.setAlpha(alpha * 0x26 / 255);
        canvas.drawCircle(cx, cy, knobRadius, paint);
        // The pointer dot sits at 70% of the knob radius, along the same angle as the end of the
        // progress arc.
        double a = Math.toRadians(START_ANGLE + SWEEP * fraction);
        paint.setColor(progressColor);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx + (float) Math.cos(a) * knobRadius * 0.7f, cy + (float) Math.sin(a) * knobRadius * 0.7f, density * 3, paint);
    }

    public interface OnRotateChangedListener {
        void onRotateProgress(RotateStepBar bar, int progress);

        void onRotateTrackingChanged(RotateStepBar bar, boolean tracking);
    }
}
