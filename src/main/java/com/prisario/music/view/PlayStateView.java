/*
 * Animated playing indicator that draws a row of vertical bars whose tops move up and down while
 * music plays. layoutBars computes the bar geometry from the view size into barPoints, the
 * runnable moves each bar's top every 30 ms and redraws, and updateAnimation starts or stops that
 * loop from the paused and visible flags. While attached, the view is registered with
 * PlayerManager so onPlayingChanged pauses and resumes the loop, and its bar color comes from the
 * current theme.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.music.entity.Music;

import theme.ThemeConfig;
import app.theme.ThemeManager;

import app.ui2.MusicEventListener;

import player.PlayerManager;

import util.DensityUtils;

public class PlayStateView extends View implements MusicEventListener {
    private int barCount = 4;
    private int color = 0xfff0f0f0;
    private float barWidth;
    private Paint paint;
    private boolean paused = true;
    private boolean visible = true;
    /**
     * Four floats per bar in drawLines order: x and y of the moving top, then x and y of the fixed
     * bottom; both x values are equal, so each bar is a vertical stroke.
     */
    private float[] barPoints;
    /**
     * True while a bar's top moves up toward the top padding, false while it falls toward the
     * bottom.
     */
    private boolean[] barRising;
    /**
     * Pixels the top moves per tick, one twelfth of the content height, so a full sweep takes 12
     * ticks, about 360 ms at 30 ms per tick.
     */
    private float speed;
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(animationRunnable);
            // Reschedules itself first, dropping any queued copy, so only one loop runs and it
            // keeps going even before layoutBars has built the arrays.
            postDelayed(this, 30);

            //update bars
            if (barRising != null) {
                for (int pos = 0; pos < barCount; pos++) {
                    if (barRising[pos]) {
                        barPoints[pos * 4 + 1] -= speed;
                        if (barPoints[pos * 4 + 1] <= getPaddingTop()) {
                            barPoints[pos * 4 + 1] = getPaddingTop();
                            barRising[pos] = false;
                        }
                    } else {
                        barPoints[pos * 4 + 1] += speed;
                        // Once a falling top reaches the bottom the bar has zero length and turns
                        // to rise again.
                        if (barPoints[pos * 4 + 1] >= (barPoints[pos * 4 + 3])) {
                            barPoints[pos * 4 + 1] = barPoints[pos * 4 + 3];
                            barRising[pos] = true;
                        }
                    }
                }
                invalidate();
            }
        }
    };

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = DensityUtils.dp2px(context, 3);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barWidth);
    }

    private void layoutBars(int width, int height) {
        // Skipped until the view has a size; onSizeChanged calls it again when one arrives.
        if (width <= 0 || height <= 0)
            return;

        barPoints = new float[4 * barCount];
        barRising = new boolean[barCount];
        // Each bar gets an equal slot and sits in its middle; e.g. width 100, barWidth 6, no
        // padding and 4 bars give space (100 - 24) / 4 = 19, so the centers are at 12.5, 37.5,
        // 62.5 and 87.5.
        float space = (width - barWidth * barCount - getPaddingLeft() - getPaddingRight()) / barCount;
        speed = (height - getPaddingTop() - getPaddingBottom()) / 12f;
        float startX = getPaddingLeft() + space / 2 + barWidth / 2;
        float bottom = height - getPaddingBottom();
        // Starting heights are staggered fractions of the content height: with 4 bars step goes
        // 0.8, then 1.05 wraps to 0.05, then 0.3 and 0.55.
        float step = 0.8f;
        for (int i = 0; i < barCount; i++) {
            barPoints[i * 4] = barPoints[i * 4 + 2] = startX;
            barPoints[i * 4 + 1] = bottom - (height - getPaddingTop() - getPaddingBottom()) * step;
            barPoints[i * 4 + 3] = bottom;
            startX += barWidth + space;
            // Even bars start rising and odd bars start falling, so neighbors move in opposite
            // directions.
            if (i % 2 == 0) {
                barRising[i] = true;
            } else {
                barRising[i] = false;
            }
            step += (1f / barCount);
            if (step > 1)
                step -= 1f;
        }

    }

    private void updateAnimation() {
        // Always clears the queued run first, so pausing or hiding stops the loop and resuming
        // never starts a second one.
        removeCallbacks(animationRunnable);
        if (visible && !paused) {
            post(animationRunnable);
        }
    }

    @Override
    public void onPlayStateChanged() {
        // to do nothing
    }

    @Override
    public void onProgressChanged(int progress) {
        // to do nothing
    }

    @Override
    public void onMusicChanged(Music music) {
        // to do nothing
    }

    @Override
    public void onPlaylistChanged() {
        // to do nothing
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in the layout editor, where the player and theme singletons are not touched.
        if (!isInEditMode()) {
            // Starts from the player's current state, since changes before attach were not
            // received.
            setPaused(!PlayerManager.getInstance().isPlaying());
            applyTheme(ThemeManager.getInstance().getCurrentTheme());
            PlayerManager.getInstance().addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Stops the loop and unregisters from PlayerManager while detached.
            removeCallbacks(animationRunnable);
            PlayerManager.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLines(barPoints, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutBars(w, h);
    }

    @Override
    public void applyTheme(ThemeConfig theme) {
        setColor(theme.getThemeColor());
    }

    public void setColor(int color) {
        // An unchanged color returns early, skipping the redraw.
        if (this.color == color)
            return;
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setBarCount(int num) {
        if (this.barCount == num)
            return;
        if (num < 2) {
            throw new IllegalArgumentException("illegal num in PlayStateView!");
        }
        this.barCount = num;
        // Relays out at the current size; before the first layout this does nothing and
        // onSizeChanged builds the arrays later.
        layoutBars(getWidth(), getHeight());
        invalidate();
    }

    public void setPaused(boolean pause) {
        this.paused = pause;
        updateAnimation();
    }

    public void setVisibility(boolean show) {
        this.visible = show;
        // Unlike View.setVisibility(int), this overload hides with GONE and also stops or restarts
        // the animation.
        super.setVisibility(show ? View.VISIBLE : View.GONE);
        updateAnimation();
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // Playing resumes the animation and paused pauses it.
        setPaused(!playing);
    }

    @Override
    public void onCustomEvent(Object value) {
        // to do nothing
    }
}
