/*
 * Keeps the non-blank lines of a lyric, lays each out as a StaticLayout at the view's inner width,
 * and stacks them with fixed spacing, recording each block's top. Playback time plus an offset
 * picks the current line. The view then scrolls so that line's centre sits at the view's centre,
 * animated by an OverScroller that computeScroll advances each frame. A drag moves scrollPos by
 * hand and holds off auto scrolling for a while after release. Any change to text, paint or width
 * needs rebuild, because tops and contentHeight come from the layouts.
 */
package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import app.lrc.LyricText;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

/**
 * Draws the lines of a lyric, one wrapped block per line, with the line being sung highlighted at
 * the vertical centre. Without a lyric a centred hint is drawn. Main thread only.
 */
public class LyricView extends View {

    private static final int SCROLL_DURATION = 400;
    /**
     * How long after a drag ends a change of line still leaves the scroll position alone.
     */
    private static final int DRAG_HOLD_MS = 3000;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;

    private LyricText lyric;
    private final List<LyricText.Line> lines = new ArrayList<>();
    private final List<StaticLayout> layouts = new ArrayList<>();
    /** Top of each line's block, in content coordinates. */
    private int[] tops = new int[0];
    private int lineSpacing;
    /**
     * Sum of every block's height plus one lineSpacing per line, so it includes a trailing gap
     * after the last line.
     */
    private int contentHeight;
    private int layoutWidth;

    /**
     * -1 means no line is current: there is no lyric, the lyric type is not 0, or the time is
     * before the first line.
     */
    private int currentLine = -1;
    private int currentTime;
    private int timeOffset;
    private boolean autoScroll = true;
    private int currentTextColor = 0xFFFFFFFF;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    /** Content y shown at the vertical centre of the view. */
    private int scrollPos;
    private float lastTouchY;
    private float downY;
    private boolean dragging;
    private long dragEndTime;
    private String hint;

    private OnLyricTextChangeListener onLyricTextChangeListener;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        lineSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        hint = context.getString(R.string.c_lyric_view_empty);
    }

    /** Sets the lyric to draw (a result of the lyric search, also "none" or error results). */
    public void setLyric(LyricText lyricText) {
        lyric = lyricText;
        lines.clear();
        // Only types 0 and 5 supply lines; any other result leaves the list empty, so the hint is
        // drawn. Blank lines are dropped, so indexes here can differ from the lyric's own.
        if (lyricText != null && (lyricText.getType() == 0 || lyricText.getType() == 5)) {
            for (LyricText.Line line : lyricText.getLines()) {
                if (line.getText() != null && line.getText().trim().length() > 0)
                    lines.add(line);
            }
        }
        // Reset before the rebuild, so updateCurrentLine sees a change and jumps straight to the
        // current line of the new lyric.
        currentLine = -1;
        scroller.forceFinished(true);
        scrollPos = 0;
        buildLayouts();
        updateCurrentLine(false);
        if (onLyricTextChangeListener != null)
            onLyricTextChangeListener.onLyricTextChanged(lyricText);
        invalidate();
    }

    public boolean hasLyric() {
        return !lines.isEmpty();
    }

    public void setOnLyricTextChangeListener(OnLyricTextChangeListener listener) {
        onLyricTextChangeListener = listener;
    }

    public void setCurrentTime(int ms) {
        currentTime = ms;
        updateCurrentLine(true);
        invalidate();
    }

    public void setTimeOffset(int ms) {
        timeOffset = ms;
        updateCurrentLine(true);
        invalidate();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (autoScroll) {
            scrollToLine(currentLine, true);
        } else {
            scroller.forceFinished(true);
        }
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        invalidate();
    }

    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        rebuild();
    }

    public void setTextAlign(int align) {
        if (align == 0) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (align == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        rebuild();
    }

    public void setTextTypeface(int style) {
        if (style == 1) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (style == 2) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        rebuild();
    }

    private void rebuild() {
        buildLayouts();
        scroller.forceFinished(true);
        scrollToLine(currentLine, false);
        invalidate();
    }

    private void buildLayouts() {
        layouts.clear();
        // Before the first layout pass the width is 0. Nothing is built then; onSizeChanged or
        // onDraw builds the layouts later.
        layoutWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (layoutWidth <= 0) {
            tops = new int[0];
            contentHeight = 0;
            return;
        }
        tops = new int[lines.size()];
        int y = 0;
        for (int i = 0; i < lines.size(); i++) {
            // Each line gets its own layout so long lines wrap inside their block. Example:
            // heights 40 and 60 with spacing 14 give tops 0 and 54 and a contentHeight of 128.
            StaticLayout layout = new StaticLayout(lines.get(i).getText(), paint, layoutWidth, alignment, 1f, 0f, false);
            layouts.add(layout);
            tops[i] = y;
            y += layout.getHeight() + lineSpacing;
        }
        contentHeight = y;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width affects wrapping. A height change needs no rebuild, because onDraw
        // recomputes the centre every frame.
        if (w != oldw)
            rebuild();
    }

    /** Finds the last line whose start is not after the current time plus the offset. */
    private void updateCurrentLine(boolean animate) {
        int line = -1;
        // Lines must be in time order, because the scan stops at the first line that starts later.
        // Example: starts at 0, 5000 and 9000 with a time of 6000 pick index 1. Only type 0 lyrics
        // ever get a current line.
        if (lyric != null && lyric.getType() == 0) {
            int time = currentTime + timeOffset;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).getTime() <= time) {
                    line = i;
                } else {
                    break;
                }
            }
        }
        if (line != currentLine) {
            currentLine = line;
            // Scrolling is skipped during a drag and for DRAG_HOLD_MS after it ends. currentLine
            // still changes, so the highlight keeps following the song.
            if (autoScroll && !dragging && System.currentTimeMillis() - dragEndTime > DRAG_HOLD_MS)
                scrollToLine(line, animate);
        }
    }

    private int lineCentre(int line) {
        if (line < 0 || line >= layouts.size())
            return layouts.isEmpty() ? 0 : layouts.get(0).getHeight() / 2;
        return tops[line] + layouts.get(line).getHeight() / 2;
    }

    private void scrollToLine(int line, boolean animate) {
        int target = lineCentre(line);
        if (animate) {
            scroller.forceFinished(true);
            // Starts from the present scrollPos, so a scroll that is interrupted carries on from
            // where it stopped.
            scroller.startScroll(0, scrollPos, 0, target - scrollPos, SCROLL_DURATION);
            postInvalidateOnAnimation();
        } else {
            scrollPos = target;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasLyric())
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastTouchY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    scroller.forceFinished(true);
                    setPressed(false);
                    // Stops a scrolling parent from taking the gesture over once the drag has
                    // begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int pos = scrollPos - (int) (event.getY() - lastTouchY);
                    // Clamped between 0 (first line's top at the centre) and contentHeight minus
                    // the trailing gap (last line's bottom at the centre). Example: a
                    // contentHeight of 128 with spacing 14 allows 0..114.
                    scrollPos = Math.max(0, Math.min(pos, Math.max(0, contentHeight - lineSpacing)));
                    lastTouchY = event.getY();
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Starts the hold period that updateCurrentLine checks before it scrolls
                    // again.
                    dragEndTime = System.currentTimeMillis();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Builds the layouts for a lyric that was set before the view had a width.
        if (layouts.isEmpty() && !lines.isEmpty())
            buildLayouts();
        int left = getPaddingLeft();
        int centreY = getHeight() / 2;
        if (layouts.isEmpty()) {
            if (getWidth() <= 0)
                return;
            paint.setColor(0x99FFFFFF);
            StaticLayout layout = new StaticLayout(hint, paint, Math.max(1, getWidth() - left - getPaddingRight()),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(left, centreY - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
            return;
        }
        // Maps content y to view y, so the content point at scrollPos lands at the view's vertical
        // centre.
        int offsetY = centreY - scrollPos;
        for (int i = 0; i < layouts.size(); i++) {
            StaticLayout layout = layouts.get(i);
            int top = tops[i] + offsetY;
            // Blocks wholly above the view are skipped. The loop stops at the first block below
            // it, since tops only grow.
            if (top + layout.getHeight() < 0)
                continue;
            if (top > getHeight())
                break;
            paint.setColor(i == currentLine ? currentTextColor : 0x99FFFFFF);
            canvas.save();
            canvas.translate(left, top);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    public interface OnLyricTextChangeListener {
        void onLyricTextChanged(LyricText lyricText);
    }
}
