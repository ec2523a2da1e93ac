/*
 * Draws the section letters in equal vertical slots and turns touches into letter picks.
 * setLetters replaces the letters and the listener and clears the highlight. onTouchEvent maps the
 * touch Y to a slot, highlights it and reports each change of slot. onDraw fills the background
 * only while a touch is in progress.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical strip of section letters. Touching or dragging picks a letter, which is highlighted
 * and reported to the IndexBarController.
 */
public class RecyclerIndexBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> letters = new ArrayList<>();
    private int backgroundColor = 0x0DFFFFFF;
    private int textColor = 0x4DFFFFFF;
    private int selectedColor = 0xFFFFFFFF;
    private int touchedIndex = -1;
    private OnLetterTouchListener onLetterTouchListener;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setIndexColors(int background, int textColor, int selectedColor) {
        this.backgroundColor = background;
        this.textColor = textColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    /** Used by IndexBarController only. */
    void setLetters(List<String> letters, OnLetterTouchListener listener) {
        this.letters.clear();
        if (letters != null)
            this.letters.addAll(letters);
        onLetterTouchListener = listener;
        touchedIndex = -1;
        invalidate();
    }

    private float slotHeight() {
        // Each letter gets an equal share of the padded height, or 0 when there are no letters, a
        // case onTouchEvent returns early on. Example: height 500 with padding 10 and 10 and 24
        // letters gives slots of 20 px.
        return letters.isEmpty() ? 0 : (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) letters.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from taking over the gesture while the finger drags along the
                // bar. There is no break, so the down also picks a letter in the case below.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - getPaddingTop()) / slotHeight());
                // Clamps the slot, so a touch above or below the letters, or a drag past either
                // end, picks the first or last letter. Example: slot 20 and padding 10 with y 95
                // gives 85/20, which is slot 4.
                index = Math.max(0, Math.min(index, letters.size() - 1));
                // Only a change of slot is reported, so a drag within one letter scrolls once.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (onLetterTouchListener != null)
                        onLetterTouchListener.onLetterTouched(index);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                touchedIndex = -1;
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touchedIndex >= 0)
            canvas.drawColor(backgroundColor);
        float slot = slotHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Puts the baseline where the middle of the ascent-to-descent box lands on the middle of
        // the slot; ascent is negative, so this comes out as half the slot plus half the glyph
        // height.
        float baselineOffset = (slot - metrics.ascent - metrics.descent) / 2f;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == touchedIndex ? selectedColor : textColor);
            canvas.drawText(letters.get(i), x, getPaddingTop() + slot * i + baselineOffset, paint);
        }
    }

    interface OnLetterTouchListener {
        void onLetterTouched(int letterIndex);
    }
}
